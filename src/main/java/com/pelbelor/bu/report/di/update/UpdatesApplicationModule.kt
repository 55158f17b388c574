/*
 * Supplies, from the injected BuReportApp, the Play in-app update manager, the app's private
 * SharedPreferences, and an Executor for Play Services callbacks. None of the providers is scoped,
 * so each injection point triggers a new provider call.
 */
package com.pelbelor.bu.report.di.update

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.pelbelor.bu.report.BuReportApp
import dagger.Module
import dagger.Provides
import java.util.concurrent.Executor

@Module
object UpdatesApplicationModule {
    @Provides
    fun providesInAppUpdateManager(application: BuReportApp): AppUpdateManager {
        return AppUpdateManagerFactory.create(application)
    }

    @Provides
    fun providesSharedPreferences(application: BuReportApp): SharedPreferences {
        // Android caches preferences per file name within a process, so every injection shares the
        // same "bu-report-mobile" store.
        return application.getSharedPreferences(
            "bu-report-mobile",
            Context.MODE_PRIVATE
        )
    }

    @Provides
    fun providesPlayServiceExecutor(): Executor {
        // Task listeners attached with this executor run on the main thread, so they can touch
        // views directly.
        return TaskExecutors.MAIN_THREAD
    }
}

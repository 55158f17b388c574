/*
 * The root Dagger component that injects BuReportApp. Through AndroidInjectionModule and
 * ActivityModule it also provides the per-activity injectors, and UpdatesApplicationModule
 * supplies update, preference and executor bindings.
 */
package com.pelbelor.bu.report.di

import com.pelbelor.bu.report.BuReportApp
import com.pelbelor.bu.report.di.update.ActivityModule
import com.pelbelor.bu.report.di.update.UpdatesApplicationModule
import dagger.Component
import dagger.android.AndroidInjectionModule
import dagger.android.AndroidInjector
import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        AndroidInjectionModule::class,
        ActivityModule::class,
        UpdatesApplicationModule::class
    ]
)
interface AppComponent : AndroidInjector<BuReportApp> {
    /**
     * The generated factory takes the BuReportApp instance and binds it, which is what the
     * application parameters in UpdatesApplicationModule receive.
     */
    @Component.Factory
    abstract class Factory : AndroidInjector.Factory<BuReportApp>
}

package com.pelbelor.bu.report

import com.pelbelor.bu.report.di.DaggerAppComponent
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication

/**
 * The application. Dagger's generated component supplies the injector that MainActivity and
 * LoginActivity use through AndroidInjection.
 */
class BuReportApp : DaggerApplication() {
    /**
     * The component is created with this application instance as its only factory argument.
     */
    override fun applicationInjector(): AndroidInjector<out DaggerApplication> =
        DaggerAppComponent.factory().create(this)
}

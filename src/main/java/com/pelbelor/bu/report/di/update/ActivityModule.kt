/*
 * Makes Dagger generate injector subcomponents for LoginActivity and MainActivity so both can be
 * member-injected. Each subcomponent also installs UpdatesApplicationModule.
 */
package com.pelbelor.bu.report.di.update

import com.pelbelor.bu.report.LoginActivity
import com.pelbelor.bu.report.MainActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
interface ActivityModule {

    @ContributesAndroidInjector(
        modules = [UpdatesApplicationModule::class]
    )
    abstract fun contributeLoginActivity(): LoginActivity

    @ContributesAndroidInjector(
        modules = [UpdatesApplicationModule::class]
    )
    abstract fun contributeMainActivity(): MainActivity
}

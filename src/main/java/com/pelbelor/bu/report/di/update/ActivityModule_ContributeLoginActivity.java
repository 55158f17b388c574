/*
 * Lets dagger.android inject LoginActivity. It declares a subcomponent built from
 * UpdatesApplicationModule and binds that subcomponent's factory into the injector-factory map
 * under the LoginActivity class key.
 */
package com.pelbelor.bu.report.di.update;

import com.pelbelor.bu.report.LoginActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent.class)
public abstract class ActivityModule_ContributeLoginActivity {

    /**
     * Without this map entry, injecting a LoginActivity would find no factory.
     */
    @Binds
    @IntoMap
    @ClassKey(LoginActivity.class)
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(LoginActivitySubcomponent.Factory builder);

    @Subcomponent(modules = {UpdatesApplicationModule.class})
    public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {

        @Subcomponent.Factory
        interface Factory extends AndroidInjector.Factory<LoginActivity> {}

    }

    private ActivityModule_ContributeLoginActivity(){}

}

/*
 * Declares the dagger.android injector for MainActivity. It uses a subcomponent with
 * UpdatesApplicationModule and binds the subcomponent's factory into the multibound
 * injector-factory map, keyed by MainActivity's class.
 */
package com.pelbelor.bu.report.di.update;

import com.pelbelor.bu.report.MainActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityModule_ContributeMainActivity.MainActivitySubcomponent.class)
public abstract class ActivityModule_ContributeMainActivity {

    @Binds
    @IntoMap
    @ClassKey(MainActivity.class)
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MainActivitySubcomponent.Factory builder);

    @Subcomponent(modules = {UpdatesApplicationModule.class})
    public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {

        @Subcomponent.Factory
        interface Factory extends AndroidInjector.Factory<MainActivity> {}

    }

    private ActivityModule_ContributeMainActivity(){}

}

/*
 * Builds the app's dependency graph and routes field injection for the application and its two
 * activities. factory().create checks the app for null, stores it and runs initialize, which sets
 * up one provider per activity; each provider returns a new subcomponent factory. inject(app)
 * gives the application a DispatchingAndroidInjector built from a map of activity class to those
 * providers. When an activity is later injected through it, the matching factory creates a
 * subcomponent whose inject fills the activity's fields. The stored app is the shared state that
 * the subcomponents pass to the module provider methods.
 */
package com.pelbelor.bu.report.di;

import android.content.SharedPreferences;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.pelbelor.bu.report.BuReportApp;
import com.pelbelor.bu.report.LoginActivity;
import com.pelbelor.bu.report.LoginActivity_MembersInjector;
import com.pelbelor.bu.report.MainActivity;
import com.pelbelor.bu.report.MainActivity_MembersInjector;
import com.pelbelor.bu.report.di.update.ActivityModule_ContributeLoginActivity;
import com.pelbelor.bu.report.di.update.ActivityModule_ContributeMainActivity;
import com.pelbelor.bu.report.di.update.UpdatesApplicationModule_ProvidesInAppUpdateManagerFactory;
import com.pelbelor.bu.report.di.update.UpdatesApplicationModule_ProvidesPlayServiceExecutorFactory;
import com.pelbelor.bu.report.di.update.UpdatesApplicationModule_ProvidesSharedPreferencesFactory;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Read by the inner subcomponent classes through DaggerAppComponent.this.app when they build
   * SharedPreferences and AppUpdateManager.
   */
  private final BuReportApp app;

  private Provider<ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Factory> mainActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent.Factory> loginActivitySubcomponentFactoryProvider;

  private DaggerAppComponent(BuReportApp app) {
    this.app = app;

    // The providers must be set here, before any inject call, because the map built for the
    // dispatching injector reads these fields.
    initialize(app);
  }

  public static AppComponent.Factory factory() {
    return new Factory();
  }

  @SuppressWarnings("unchecked")
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>>
      getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
    // Capacity 2 matches the two entries. The raw Provider cast lets the specific subcomponent
    // factory providers sit in a map typed by the general AndroidInjector.Factory.
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(2)
        .put(MainActivity.class, (Provider) mainActivitySubcomponentFactoryProvider)
        .put(LoginActivity.class, (Provider) loginActivitySubcomponentFactoryProvider)
        .build();
  }

  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    // A new dispatching injector and map are built on every call. The second, string-keyed map is
    // empty because all entries here are keyed by class.
    return DispatchingAndroidInjector_Factory.newInstance(
        getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final BuReportApp app) {
    // Each get returns a new factory rather than a shared one, and these factories hold no fields
    // of their own.
    this.mainActivitySubcomponentFactoryProvider = new Provider<ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Factory>() {
      @Override
      public ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Factory get() {
        return new MainActivitySubcomponentFactory();
      }
    };
    this.loginActivitySubcomponentFactoryProvider = new Provider<ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent.Factory>() {
      @Override
      public ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent.Factory get() {
        return new LoginActivitySubcomponentFactory();
      }
    };
  }

  @Override
  public void inject(BuReportApp app) {
    injectBuReportApp(app);
  }

  private BuReportApp injectBuReportApp(BuReportApp instance) {
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, getDispatchingAndroidInjectorOfObject());
    return instance;
  }

  private static final class Factory extends AppComponent.Factory {
    @Override
    public AppComponent create(BuReportApp app) {
      // Rejects a null app before the component is constructed, since the subcomponents pass it to
      // module methods.
      Preconditions.checkNotNull(app);
      return new DaggerAppComponent(app);
    }
  }

  private final class MainActivitySubcomponentFactory implements ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Factory {
    @Override
    public ActivityModule_ContributeMainActivity.MainActivitySubcomponent create(MainActivity instance) {
      // A null activity is rejected here, before a subcomponent is made for it.
      Preconditions.checkNotNull(instance);
      return new MainActivitySubcomponentImpl(instance);
    }
  }

  private final class MainActivitySubcomponentImpl implements ActivityModule_ContributeMainActivity.MainActivitySubcomponent {
    private MainActivitySubcomponentImpl(MainActivity instance) {
    }

    /**
     * Calls the module's provider method on each request and passes it the application. No value
     * is kept on this subcomponent.
     */
    private SharedPreferences getSharedPreferences() {
      return UpdatesApplicationModule_ProvidesSharedPreferencesFactory.providesSharedPreferences(DaggerAppComponent.this.app);
    }

    private AppUpdateManager getAppUpdateManager() {
      return UpdatesApplicationModule_ProvidesInAppUpdateManagerFactory.providesInAppUpdateManager(DaggerAppComponent.this.app);
    }

    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectMSharedPref(instance, getSharedPreferences());
      MainActivity_MembersInjector.injectAppUpdateManager(instance, getAppUpdateManager());
      // The executor provider takes no argument, so it is called directly rather than through a
      // helper.
      MainActivity_MembersInjector.injectPlayServiceExecutor(instance, UpdatesApplicationModule_ProvidesPlayServiceExecutorFactory.providesPlayServiceExecutor());
      return instance;
    }
  }

  private final class LoginActivitySubcomponentFactory implements ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent.Factory {
    @Override
    public ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent create(LoginActivity instance) {
      Preconditions.checkNotNull(instance);
      return new LoginActivitySubcomponentImpl(instance);
    }
  }

  private final class LoginActivitySubcomponentImpl implements ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent {
    private LoginActivitySubcomponentImpl(LoginActivity instance) {
    }

    private SharedPreferences getSharedPreferences() {
      // Same source as MainActivity's preferences: the module method is called with the stored
      // app.
      return UpdatesApplicationModule_ProvidesSharedPreferencesFactory.providesSharedPreferences(DaggerAppComponent.this.app);
    }

    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    private LoginActivity injectLoginActivity(LoginActivity instance) {
      // Only the preferences field is set for the login activity.
      LoginActivity_MembersInjector.injectSharedPreferences(instance, getSharedPreferences());
      return instance;
    }
  }
}

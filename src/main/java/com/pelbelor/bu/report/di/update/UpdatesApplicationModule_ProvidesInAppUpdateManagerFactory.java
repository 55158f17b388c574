/*
 * Supplies AppUpdateManager to Dagger. get() fetches the application from applicationProvider on
 * each call and passes it to UpdatesApplicationModule.INSTANCE.providesInAppUpdateManager. The
 * static method adds a null check, so a null result fails with an exception instead of being
 * injected.
 */
package com.pelbelor.bu.report.di.update;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.pelbelor.bu.report.BuReportApp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdatesApplicationModule_ProvidesInAppUpdateManagerFactory implements Factory<AppUpdateManager> {
  private final Provider<BuReportApp> applicationProvider;

  public UpdatesApplicationModule_ProvidesInAppUpdateManagerFactory(
      Provider<BuReportApp> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppUpdateManager get() {
    // Nothing is cached here; every get() asks both the provider and the module again.
    return providesInAppUpdateManager(applicationProvider.get());
  }

  public static UpdatesApplicationModule_ProvidesInAppUpdateManagerFactory create(
      Provider<BuReportApp> applicationProvider) {
    return new UpdatesApplicationModule_ProvidesInAppUpdateManagerFactory(applicationProvider);
  }

  public static AppUpdateManager providesInAppUpdateManager(BuReportApp application) {
    return Preconditions.checkNotNull(UpdatesApplicationModule.INSTANCE.providesInAppUpdateManager(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}

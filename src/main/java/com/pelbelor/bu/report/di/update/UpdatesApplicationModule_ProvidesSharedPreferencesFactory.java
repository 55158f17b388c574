/*
 * Supplies SharedPreferences to Dagger. Each get() takes the application from applicationProvider
 * and passes it to UpdatesApplicationModule.INSTANCE.providesSharedPreferences. The result is
 * null-checked, so a module returning null throws with the given message rather than injecting
 * null.
 */
package com.pelbelor.bu.report.di.update;

import android.content.SharedPreferences;

import com.pelbelor.bu.report.BuReportApp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdatesApplicationModule_ProvidesSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<BuReportApp> applicationProvider;

  public UpdatesApplicationModule_ProvidesSharedPreferencesFactory(
      Provider<BuReportApp> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    return providesSharedPreferences(applicationProvider.get());
  }

  public static UpdatesApplicationModule_ProvidesSharedPreferencesFactory create(
      Provider<BuReportApp> applicationProvider) {
    return new UpdatesApplicationModule_ProvidesSharedPreferencesFactory(applicationProvider);
  }

  // Static, so a caller that already holds the application can get preferences without a factory
  // instance.
  public static SharedPreferences providesSharedPreferences(BuReportApp application) {
    return Preconditions.checkNotNull(UpdatesApplicationModule.INSTANCE.providesSharedPreferences(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Gives a BuReportApp its DispatchingAndroidInjector. The provider is stored at construction, and
 * each injectMembers call asks it for an injector and hands that to
 * DaggerApplication_MembersInjector.
 */
package com.pelbelor.bu.report;

import dagger.MembersInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class BuReportApp_MembersInjector implements MembersInjector<BuReportApp> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  public BuReportApp_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
  }

  public static MembersInjector<BuReportApp> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    return new BuReportApp_MembersInjector(androidInjectorProvider);
  }

  @Override
  public void injectMembers(BuReportApp instance) {
    // The provider is queried on every call, not once at construction.
    DaggerApplication_MembersInjector.injectAndroidInjector(
        instance, androidInjectorProvider.get());
  }
}

/*
 * Fills three fields of a MainActivity: its SharedPreferences, its AppUpdateManager and its
 * Executor. injectMembers pulls one value from each stored provider and passes it to the matching
 * static setter. The setters are public static, so a component can also call them directly with
 * values it built itself, as DaggerAppComponent does.
 */
package com.pelbelor.bu.report;

import android.content.SharedPreferences;

import com.google.android.play.core.appupdate.AppUpdateManager;

import dagger.MembersInjector;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * The three providers are fixed at construction, and create is only a static shortcut to the
   * constructor.
   */
  private final Provider<SharedPreferences> mSharedPrefProvider;

  private final Provider<AppUpdateManager> appUpdateManagerProvider;

  private final Provider<Executor> playServiceExecutorProvider;

  public MainActivity_MembersInjector(
      Provider<SharedPreferences> mSharedPrefProvider,
      Provider<AppUpdateManager> appUpdateManagerProvider,
      Provider<Executor> playServiceExecutorProvider) {
    this.mSharedPrefProvider = mSharedPrefProvider;
    this.appUpdateManagerProvider = appUpdateManagerProvider;
    this.playServiceExecutorProvider = playServiceExecutorProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SharedPreferences> mSharedPrefProvider,
      Provider<AppUpdateManager> appUpdateManagerProvider,
      Provider<Executor> playServiceExecutorProvider) {
    return new MainActivity_MembersInjector(
        mSharedPrefProvider, appUpdateManagerProvider, playServiceExecutorProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are set in declaration order, preferences first and executor last. Each setter only
    // assigns, so this order does not change the result.
    injectMSharedPref(instance, mSharedPrefProvider.get());
    injectAppUpdateManager(instance, appUpdateManagerProvider.get());
    injectPlayServiceExecutor(instance, playServiceExecutorProvider.get());
  }

  public static void injectMSharedPref(MainActivity instance, SharedPreferences mSharedPref) {
    instance.mSharedPref = mSharedPref;
  }

  public static void injectAppUpdateManager(
      MainActivity instance, AppUpdateManager appUpdateManager) {
    instance.appUpdateManager = appUpdateManager;
  }

  public static void injectPlayServiceExecutor(
      MainActivity instance, Executor playServiceExecutor) {
    instance.playServiceExecutor = playServiceExecutor;
  }
}

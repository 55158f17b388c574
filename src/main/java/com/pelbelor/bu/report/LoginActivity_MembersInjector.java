/*
 * Sets the SharedPreferences field of a LoginActivity in one of two ways: injectMembers draws the
 * value from the stored provider, while the static injectSharedPreferences takes the value
 * directly from its caller.
 */
package com.pelbelor.bu.report;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public LoginActivity_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new LoginActivity_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectSharedPreferences(
      LoginActivity instance, SharedPreferences sharedPreferences) {
    // This is a plain field write with no null check, so a null argument leaves the activity with
    // a null field.
    instance.sharedPreferences = sharedPreferences;
  }
}

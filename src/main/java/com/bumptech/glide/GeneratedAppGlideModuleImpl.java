/*
 * Forwards Glide's configuration calls to the one MybuGlideApp made in the constructor, so that
 * module's options, registered components and manifest-parsing choice are what Glide applies. It
 * excludes no module classes and hands Glide a GeneratedRequestManagerFactory, so every request
 * manager Glide builds is a GlideRequests. The constructor logs the discovery only when the
 * "Glide" tag is loggable at DEBUG.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelbelor.bu.report.helper.MybuGlideApp;

import java.util.Collections;
import java.util.Set;

/**
 * Glide's entry point to the app's {@link MybuGlideApp}, in the form Glide's annotation processor
 * generates it; Glide finds it by name and builds GlideRequests through its factory.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final MybuGlideApp appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new MybuGlideApp();
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: com.pelbelor.bu.report.helper.MybuGlideApp");
    }
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // An empty set, so no module class is left out.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    // A new factory on each call; it holds no state.
    return new GeneratedRequestManagerFactory();
  }
}

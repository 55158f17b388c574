/*
 * Supplies the Executor from UpdatesApplicationModule.INSTANCE and fails with an exception if the
 * module returns null. The factory has no dependencies, so create() hands out one shared instance.
 */
package com.pelbelor.bu.report.di.update;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdatesApplicationModule_ProvidesPlayServiceExecutorFactory implements Factory<Executor> {
  @Override
  public Executor get() {
    return providesPlayServiceExecutor();
  }

  public static UpdatesApplicationModule_ProvidesPlayServiceExecutorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Executor providesPlayServiceExecutor() {
    return Preconditions.checkNotNull(UpdatesApplicationModule.INSTANCE.providesPlayServiceExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  // The JVM initializes the holder class once, thread-safely, on first access, so INSTANCE is
  // created lazily.
  private static final class InstanceHolder {
    private static final UpdatesApplicationModule_ProvidesPlayServiceExecutorFactory INSTANCE = new UpdatesApplicationModule_ProvidesPlayServiceExecutorFactory();
  }
}

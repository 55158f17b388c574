package com.pelbelor.bu.report.helper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * The app's entry point to Glide: the same static methods as {@link Glide}, with the request
 * managers typed as {@link GlideRequests}.
 */
public final class GlideApp {
  /**
   * Holds only static methods and is never instantiated.
   */
  private GlideApp() {
  }

  /**
   * @see Glide#with(Context)
   */
  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    // The cast holds because GeneratedRequestManagerFactory builds every request manager as a
    // GlideRequests.
    return (GlideRequests) Glide.with(context);
  }

  /**
   * @see Glide#with(FragmentActivity)
   */
  @NonNull
  public static GlideRequests with(@NonNull FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }
}

package com.pelbelor.bu.report.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelbelor.bu.report.network.ApiNetwork;

/**
 * Base of the app's activities: gives them the network facade and a progress overlay.
 */
public class BaseActivity extends AppCompatActivity {
    protected ApiNetwork mApiNetwork;

    /**
     * Covers the content while shown and swallows touches; created on first use.
     */
    private FrameLayout progressOverlay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It is created only here, so subclasses may use mApiNetwork only after super.onCreate. It
        // holds the Application, not this activity.
        mApiNetwork = new ApiNetwork(getApplication());
    }

    public ApiNetwork getMApiNetwork() {
        return mApiNetwork;
    }

    /**
     * Shows or hides the progress overlay. It is one overlay, not a count: a repeated true or false
     * changes nothing, and the last call wins. Calls from other threads are moved to the main
     * thread, and a call after finish() only adds or removes a view, so it is harmless.
     */
    public void showProgress(Boolean show) {
        // On the main thread this runs at once; from any other thread it is posted.
        runOnUiThread(() -> {
            // A null argument counts as false and hides the overlay.
            if (Boolean.TRUE.equals(show)) {
                if (progressOverlay == null) {
                    progressOverlay = new FrameLayout(this);
                    progressOverlay.setClickable(true);
                    // ARGB: black at about 20% opacity.
                    progressOverlay.setBackgroundColor(0x33000000);
                    progressOverlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                // Without this check a second show would add a view that already has a parent,
                // which throws.
                if (progressOverlay.getParent() == null) {
                    // The overlay is added last to the content frame, so it is drawn above the
                    // layout.
                    ViewGroup content = findViewById(android.R.id.content);
                    content.addView(progressOverlay, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            } else if (progressOverlay != null && progressOverlay.getParent() != null) {
                ((ViewGroup) progressOverlay.getParent()).removeView(progressOverlay);
            }
        });
    }
}

// Stand-in for the irozon AlertView library (not served here): only the types this app uses.
package com.irozon.alertview.interfaces;

import com.irozon.alertview.objects.AlertAction;

/** Called when the user taps an action. */
public interface AlertActionListener {
    void onActionClick(AlertAction action);
}

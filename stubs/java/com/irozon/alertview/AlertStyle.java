// Stand-in for the irozon AlertView library (not served here): only the types this app uses.
package com.irozon.alertview;

public enum AlertStyle {
    BOTTOM_SHEET,
    IOS,
    DIALOG
}

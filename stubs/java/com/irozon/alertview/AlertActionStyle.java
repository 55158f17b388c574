// Stand-in for the irozon AlertView library (not served here): only the types this app uses.
package com.irozon.alertview;

public enum AlertActionStyle {
    POSITIVE,
    NEGATIVE,
    DEFAULT
}

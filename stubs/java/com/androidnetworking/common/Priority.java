// Stand-in for the Fast Android Networking library (not served here): only the members this app calls.
package com.androidnetworking.common;

/** Request priority; the stand-in runs every request on the subscriber's scheduler, whatever its priority. */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}

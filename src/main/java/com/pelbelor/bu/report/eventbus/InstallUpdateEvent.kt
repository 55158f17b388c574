/*
 * An empty marker event that the update sheet posts once it is in install mode.
 */
package com.pelbelor.bu.report.eventbus

class InstallUpdateEvent

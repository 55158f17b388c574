/*
 * An empty marker event that the update sheet posts before setAppManager switches it to install
 * mode.
 */
package com.pelbelor.bu.report.eventbus

class UpdateEvent

package com.pelbelor.bu.report.helper

import android.content.Context
import android.net.ConnectivityManager

/**
 * Despite the name, reports whether any network (mobile or Wi-Fi) is connected.
 */
object CheckConnection {
    @JvmStatic
    fun isMobileConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the info is null, which counts as not connected.
        return cm.activeNetworkInfo?.isConnected == true
    }
}

/*
 * Reports whether the device has a live data connection by asking the legacy per-transport
 * NetworkInfo API. checkNetworkStatus asks isNetworkState about Wi-Fi, mobile and WiMAX in that
 * order. isNetworkState parses a "PREFIX_Suffix" string into a transport type and a property to
 * read. Any transport the device lacks, and any state string that doesn't match, gives false.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager

class NetworkStatus {
    /**
     * Silences warnings for the deprecated getNetworkInfo and NetworkInfo calls used below.
     */
    @Suppress("DEPRECATION")
    companion object {
        private val tag = NetworkStatus::class.java.simpleName

        /** 현재 Network Status Check  */
        @JvmStatic
        fun checkNetworkStatus(context: Context): Boolean {
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // The || chain stops at the first connected transport, so later transports aren't
            // queried once one matches.
            return isNetworkState(connManager, "WIPI_Connected") ||
                    isNetworkState(connManager, "MOBILE_Connected") ||
                    isNetworkState(connManager, "WIMAX_Connected")
        }

        /**
         * The prefix picks the transport and the full string picks the property. For example,
         * "MOBILE_Available" reads isAvailable of TYPE_MOBILE, while "WIMAX_Available" matches no
         * branch and returns false.
         */
        fun isNetworkState(manager: ConnectivityManager, state: String): Boolean {
            var IsAvailable = false
            if (state.startsWith("WIPI")) {
                val networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                // getNetworkInfo returns null when the device has no such transport, which is
                // reported as not connected.
                if (networkInfo == null) {
                    return false
                }
                IsAvailable = if (state == "WIPI_Available") {
                    networkInfo.isAvailable
                } else if (state == "WIPI_Connected") {
                    networkInfo.isConnected
                } else {
                    false
                }
            } else if (state.startsWith("MOBILE")) {
                val networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                if (networkInfo == null) {
                    return false
                }
                IsAvailable = if (state == "MOBILE_Available") {
                    networkInfo.isAvailable
                } else if (state == "MOBILE_Connected") {
                    networkInfo.isConnected
                } else {
                    false
                }
            } else if (state.startsWith("WIMAX")) {
                val networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX)
                if (networkInfo == null) {
                    return false
                }
                IsAvailable = if (state == "WIMAX_Connected") {
                    networkInfo.isConnected
                } else {
                    false
                }
            }
            return IsAvailable
        }
    }

}

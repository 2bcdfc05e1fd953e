package app.util

import android.content.Context
import android.net.ConnectivityManager

class NetworkStatus {
    @Suppress("DEPRECATION")
    companion object {
        private val tag = NetworkStatus::class.java.simpleName

        /** 현재 Network Status Check  */
        @JvmStatic
        fun checkNetworkStatus(context: Context): Boolean {
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            return getConnectivityManager(connManager, "WIPI_Connected") ||
                    getConnectivityManager(connManager, "MOBILE_Connected") ||
                    getConnectivityManager(connManager, "WIMAX_Connected")
        }

        fun getConnectivityManager(manager: ConnectivityManager, arg: String): Boolean {
            var IsAvailable = false
            if (arg.startsWith("WIPI")) {
                val networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (networkInfo == null) {
                    return false
                }
                IsAvailable = if (arg == "WIPI_Available") {
                    networkInfo.isAvailable
                } else if (arg == "WIPI_Connected") {
                    networkInfo.isConnected
                } else {
                    false
                }
            } else if (arg.startsWith("MOBILE")) {
                val networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                if (networkInfo == null) {
                    return false
                }
                IsAvailable = if (arg == "MOBILE_Available") {
                    networkInfo.isAvailable
                } else if (arg == "MOBILE_Connected") {
                    networkInfo.isConnected
                } else {
                    false
                }
            } else if (arg.startsWith("WIMAX")) {
                val networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX)
                if (networkInfo == null) {
                    return false
                }
                IsAvailable = if (arg == "WIMAX_Connected") {
                    networkInfo.isConnected
                } else {
                    false
                }
            }
            return IsAvailable
        }
    }

}

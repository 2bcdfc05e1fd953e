/*
 * Runs the server unregistration on the IntentService worker thread and then sends a local
 * "unRegistrationComplete" broadcast with a fixed message and success set to true. If the server
 * call throws, the exception is printed and no broadcast is sent, so listeners hear nothing on
 * failure.
 */
package com.pelvimex.android.fcm

import android.app.IntentService
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.CommonUtils

class UnRegistrationIntentService : IntentService("UnregistrationService") {
    private val unregistrationMessage = "기사 알림을 해지하였습니다."
    private val unregistrationSuccess = true

    override fun onHandleIntent(intent: Intent?) {
        try {
            CommonUtils.sendUnRegistrationToServer()

            // Notify listeners that unregistration has completed.
            val registrationComplete = Intent("unRegistrationComplete")
            registrationComplete.putExtra("message", unregistrationMessage)
            registrationComplete.putExtra("success", unregistrationSuccess)
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object
}

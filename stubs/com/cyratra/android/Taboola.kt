// Stand-in for the recommendation SDK's classic API (Taboola, TBLPublisherInfo, TBLClassicPage,
// TBLClassicUnit): units are empty views, and with no recommendation service every fetch fails.
package com.cyratra.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.cyratra.android.listeners.TBLClassicListener

class TBLPublisherInfo(val publisherName: String)

object Taboola {
    var publisherInfo: TBLPublisherInfo? = null
        private set

    fun init(info: TBLPublisherInfo) {
        publisherInfo = info
    }

    fun getClassicPage(pageUrl: String, pageType: String) = TBLClassicPage(pageUrl, pageType)
}

class TBLClassicPage(val pageUrl: String, val pageType: String) {
    fun build(context: Context?, placementName: String, mode: String, placementType: Int,
              listener: TBLClassicListener) = TBLClassicUnit(context!!, placementName, listener)
}

class TBLClassicUnit(context: Context, private val placementName: String,
                     private val listener: TBLClassicListener) : FrameLayout(context) {
    private val extraProperties = HashMap<String, String>()

    fun setUnitExtraProperties(properties: HashMap<String, String>) {
        extraProperties.putAll(properties)
    }

    /**
     * Unlike the real SDK, which requests recommendations over the network, this posts
     * onAdReceiveFail on the main looper and ignores the stored extra properties.
     */
    fun fetchContent() {
        Handler(Looper.getMainLooper()).post {
            listener.onAdReceiveFail("$placementName: no recommendation service")
        }
    }
}

/*
 * Builds a Google Ad Manager banner section from a slot string. make picks one of six fixed
 * ad-unit paths from the slot text and the current section code, then wraps the banner from
 * getAdView in a centred vertical LinearLayout and returns that wrapper. getAdView sizes the
 * banner as a medium rectangle and gives it the resource id that matches its path. It also hides
 * the banner and writes the same id into the shared CApplication.adId.
 */
package app.components

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import app.util.DebugLog

class AdBannerFactory(private val context: Context) {

    /**
     * Maps the ad-unit path to a view id. make only passes one of the six listed paths, so the -1
     * default is always replaced.
     */
    private fun getAdView(slot: String): AdManagerAdView {

        var adId = -1
        val adView = AdManagerAdView(context)
        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE)
        adView.adUnitId = slot

        when (slot) {
            "/NETWORK_CODE/appSection/as1" -> {
                adId = R.id.google_banner_section_as1
            }
            "/NETWORK_CODE/appSection/as2" -> {
                adId = R.id.google_banner_section_as2
            }
            "/NETWORK_CODE/appSection/as3" -> {
                adId = R.id.google_banner_section_as3
            }
            "/NETWORK_CODE/appHome/ah1" -> {
                adId = R.id.google_banner_section_ah1
            }
            "/NETWORK_CODE/appHome/ah2" -> {
                adId = R.id.google_banner_section_ah2
            }
            "/NETWORK_CODE/appHome/ah3" -> {
                adId = R.id.google_banner_section_ah3
            }
        }

        adView.id = adId
        // The banner starts GONE and no ad request is made here, so some other code has to load
        // and show it.
        adView.visibility = View.GONE
        // This is a single global that each built banner overwrites, so it holds the id of the
        // most recent banner only.
        CApplication.adId = adId
        DebugLog.debug(
            logTag,
            "1122 getAdView() adView.id : " + adView.id
        )

        return adView
    }

    fun make(slot: String?): View {
        DebugLog.error("ADLIBr","광고 make")
        // A null or empty slot gives a blank placeholder View with no banner.
        if (slot.isNullOrEmpty()) {
            return View(context)
        }

        val layout = LinearLayout(context)
        layout.layoutParams = AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER


        val currentSectionCode = CApplication.currentSectionCode
        // Only "home" and "economy" use the home ad units; every other section code, including
        // null, uses the section units.
        val isHome = currentSectionCode == "home" || currentSectionCode == "economy"

        // 홈, 경제 섹션 광고 슬롯 할당
        val slotKey = if (isHome) {
            // The checks run in order and the first match wins, and an unmatched slot falls back
            // to the first unit. For example, a slot containing "s4" maps to
            // "/NETWORK_CODE/appSection/as2" in section "sports" and to
            // "/NETWORK_CODE/appHome/ah2" in "home".
            if(slot.contains("h3")||slot.contains("s3")){
                "/NETWORK_CODE/appHome/ah1"
            }else if(slot.contains("h4")||slot.contains("s4")){
                "/NETWORK_CODE/appHome/ah2"
            }else if(slot.contains("h6")||slot.contains("s6")){
                "/NETWORK_CODE/appHome/ah3"
            }else{
                "/NETWORK_CODE/appHome/ah1"
            }

        } else {

            if (slot.contains("h3")||slot.contains("s3")){
                "/NETWORK_CODE/appSection/as1"
            }
            else if (slot.contains("h4")||slot.contains("s4")){
                "/NETWORK_CODE/appSection/as2"
            }
            else if (slot.contains("h6")||slot.contains("s6")){
                "/NETWORK_CODE/appSection/as3"
            }
            else{
                "/NETWORK_CODE/appSection/as1"
            }

        }





        layout.addView(getAdView(slotKey))

        return layout
    }

    fun getMContext(): Context {
        return context
    }

    companion object {
        private val logTag = AdBannerFactory::class.java.simpleName
    }
}

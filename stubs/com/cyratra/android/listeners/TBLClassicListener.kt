// Stand-in for the recommendation SDK's TBLClassicListener: the callbacks of a classic unit.
package com.cyratra.android.listeners

abstract class TBLClassicListener {
    open fun onAdReceiveSuccess() {}

    open fun onAdReceiveFail(error: String?) {}

    /** Returns true when the SDK should open the clicked item itself. */
    open fun onItemClick(placementName: String, clickId: String, url: String?, organic: Boolean,
                         publicOrganicIndication: String?): Boolean = true
}

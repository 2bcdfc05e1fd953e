// Stand-in for Google Play Billing's result and product types (BillingResult, ProductDetails,
// SkuDetails, Purchase). Only a test builds products and purchases (see BillingClient.Testing).
package com.android.billingclient.api

/**
 * Play Billing's BillingResult also carries a debug message; this stub keeps the response code
 * only.
 */
class BillingResult(val responseCode: Int)

class ProductDetails(
    val productId: String,
    val productType: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails? = null,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? = null,
) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String)

    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase(val formattedPrice: String)
}

class SkuDetails(val sku: String, val type: String, val price: String)

class Purchase(
    val products: List<String>,
    val purchaseToken: String,
    val purchaseTime: Long,
    val purchaseState: Int = PurchaseState.PURCHASED,
    isAcknowledged: Boolean = false,
) {
    var isAcknowledged = isAcknowledged
        internal set

    val skus: ArrayList<String> get() = ArrayList(products)

    object PurchaseState {
        const val PURCHASED = 1
    }
}

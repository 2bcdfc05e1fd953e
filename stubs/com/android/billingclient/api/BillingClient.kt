// Stand-in for Google Play Billing's BillingClient: no store is rebuilt. It connects at once, knows
// only the products and purchases a test puts in BillingClient.Testing (none otherwise: unpaid), and
// no purchase flow completes (the listener gets USER_CANCELED) unless a test has its user confirm the
// next one. Answers come on the main looper.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun startConnection(stateListener: BillingClientStateListener) {
        // Setup always reports OK here, and onBillingServiceDisconnected is never called. Play
        // Billing, by contrast, reports an error code when billing is unavailable and calls
        // onBillingServiceDisconnected when the connection drops.
        answer { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    /** Of the optional features the stand-in has the product details API only. */
    fun isFeatureSupported(feature: String) = BillingResult(
        if (feature == FeatureType.PRODUCT_DETAILS) BillingResponseCode.OK else BillingResponseCode.FEATURE_NOT_SUPPORTED)

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val found = Testing.products.filter { d ->
            params.productList.any { it.productId == d.productId && it.productType == d.productType }
        }
        answer { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val found = Testing.skuDetails.filter { it.type == params.skuType && it.sku in params.skusList }
        answer { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val product = params.productDetailsParamsList.firstOrNull()?.productDetails
        if (Testing.confirm && product != null) {
            Testing.confirm = false
            val bought = Purchase(listOf(product.productId), "token-${System.nanoTime()}", System.currentTimeMillis())
            Testing.purchases.getOrPut(product.productType) { mutableListOf() }.add(bought)
            answer { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(bought)) }
        } else {
            answer { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val found = Testing.purchases[params.productType].orEmpty().toMutableList()
        answer { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = owned(params.purchaseToken)
        purchase?.isAcknowledged = true
        answer { listener.onAcknowledgePurchaseResponse(BillingResult(code(purchase))) }
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val purchase = owned(params.purchaseToken)
        Testing.purchases.values.forEach { it.remove(purchase) }
        answer { listener.onConsumeResponse(BillingResult(code(purchase)), params.purchaseToken) }
    }

    private fun owned(token: String) = Testing.purchases.values.flatten().firstOrNull { it.purchaseToken == token }

    private fun code(purchase: Purchase?) =
        if (purchase == null) BillingResponseCode.ITEM_NOT_OWNED else BillingResponseCode.OK

    private fun answer(block: () -> Unit) {
        mainHandler.post(block)
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases() = this

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(requireNotNull(listener) { "Please provide a valid listener for purchases updates." })
    }

    object BillingResponseCode {
        const val FEATURE_NOT_SUPPORTED = -2
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object FeatureType {
        const val PRODUCT_DETAILS = "fff"
    }

    /** What the store knows: only a test fills it; no app code calls it. */
    object Testing {
        val products = mutableListOf<ProductDetails>()
        val skuDetails = mutableListOf<SkuDetails>()
        /** Owned purchases by product type ("inapp", "subs"). */
        val purchases = mutableMapOf<String, MutableList<Purchase>>()
        /** The user confirms the next purchase flow (bought now); otherwise flows are cancelled. */
        var confirm = false

        fun clear() {
            confirm = false
            products.clear()
            skuDetails.clear()
            purchases.clear()
        }
    }

    companion object {
        /**
         * The context is ignored here, unlike Play Billing, whose client uses it to bind to the
         * store service.
         */
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

/*
 * Wraps a Play Billing client as a single shared instance that sells a one-day in-app product and
 * a monthly subscription. Construction opens the connection and asynchronously fetches product
 * details, caching display prices and prebuilt flow parameters; if the feature check fails, it
 * uses the older SKU-details queries instead. The flow methods record the calling Activity in
 * mContext and launch a purchase with those cached parameters. Play then reports the result to
 * onPurchasesUpdated, which acknowledges the purchase and opens the PDF screen. getPurchasesInfo
 * reconnects and restores the global subscription flag from purchases that already exist. A flow
 * method must run before any purchase callback, because mContext is read there.
 */
package billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.util.DebugLog
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.SkuDetailsParams
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.PdfActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Registers itself as the client's purchase listener, so every purchase-flow outcome comes back
 * through onPurchasesUpdated on this instance.
 */
class BillingManager : PurchasesUpdatedListener {

    /**
     * Set only by flowBillingOneDay and flowBillingOneMonth, and read by handlePurchase and the
     * already-owned branch. It is lateinit, so reading it before any flow call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * Built from the application context rather than an Activity, so the client is not tied to any
     * one screen, and this instance receives purchase updates.
     */
    var mBillingClient: BillingClient = BillingClient.newBuilder(CApplication.applicationContext()!!)
        .enablePendingPurchases()
        .setListener(this).build()

    /**
     * Stays null until the one-day product query succeeds. While it is null, flowBillingOneDay
     * does nothing.
     */
    var mOneDayFlowParams: BillingFlowParams? = null

    var mOneMonFlowParams: BillingFlowParams? = null
    /**
     * Default display prices are shown until a query returns a price. On the product-details path,
     * they are replaced only by a non-empty formatted price.
     */
    var priceDay: String = "₩1,100"
    var priceMonth: String = "₩11,000"
    /**
     * Starts true and is cleared after the first acknowledged purchase opens the PDF screen.
     * Nothing shown resets it, so the singleton opens that screen at most once.
     */
    var mPreventActivityStart = true

    /**
     * The one-day item is queried as a one-time product of type "inapp".
     */
    val oneDayParams: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
        .setProductList(
            listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("com.chosun.news.android.1day")
                    .setProductType("inapp")
                    .build()
            )
        )
        .build()

    /**
     * The monthly item is queried as type "subs", so its price comes from subscription offers
     * rather than one-time offer details.
     */
    val oneMonParams: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
        .setProductList(
            listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("com.chosun.news.android.month1")
                    .setProductType("subs")
                    .build()
            )
        )
        .build()

    /**
     * Kotlin runs property initializers and init blocks in source order. This block must stay
     * below the client and parameter properties, or init() would see them uninitialized.
     */
    init {
        init()
    }

    companion object {
        private val TAG = BillingManager::class.java.simpleName

        @Volatile
        private var instance: BillingManager? = null

        fun getInstance(): BillingManager {
            return instance ?: synchronized(this) {
                instance ?: BillingManager().also { instance = it }
            }
        }
    }

    /**
     * All work happens inside the setup callback once the connection is up. The disconnect
     * callback is empty, so nothing here reconnects.
     */
    fun init() {
        DebugLog.error("jdoe", "InAppUtils.init() ${mBillingClient}")
        mBillingClient?.startConnection(object: BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Response code 0 is BillingResponseCode.OK. Any other setup result leaves the
                // default prices in place and both flow parameters null.
                if (billingResult.responseCode == 0) {
                    // "fff" is the product details feature
                    if (mBillingClient.isFeatureSupported("fff").responseCode == 0) {
                        DebugLog.error("jdoe", "billing product details supported ${mBillingClient.isFeatureSupported("fff")}")
                        // The two queries are independent and may finish in either order. Each
                        // callback writes only its own price and flow-parameter fields.
                        mBillingClient.queryProductDetailsAsync(oneDayParams) { result, productDetailsList ->
                            if (result.responseCode == 0) {
                                // The list normally holds just the one requested product. If it
                                // held several, the last entry would overwrite both fields.
                                for (productDetails in productDetailsList) {
                                    // The one-time price comes from oneTimePurchaseOfferDetails,
                                    // which is the offer details for an "inapp" product.
                                    var priceStr = productDetails.oneTimePurchaseOfferDetails?.formattedPrice
                                    DebugLog.error("jdoe", "one day price $priceStr")
                                    if (!priceStr.isNullOrEmpty()) {
                                        priceDay = priceStr
                                    }
                                    val productDetailsParamsList = listOf(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                                    )
                                    mOneDayFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build()
                                }
                            }
                        }
                        mBillingClient.queryProductDetailsAsync(oneMonParams) { billingResult, productDetailsList ->
                            if (billingResult.responseCode == 0) {
                                for (productDetails in productDetailsList) {
                                    // Takes the first subscription offer and the first pricing
                                    // phase of that offer. Whatever phase is listed first decides
                                    // the displayed monthly price.
                                    var priceStr = productDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice
                                    var token = productDetails.subscriptionOfferDetails?.get(0)?.offerToken
                                    DebugLog.error("jdoe", "one month price $priceStr/ token $token")
                                    if (!priceStr.isNullOrEmpty()) {
                                        priceMonth = priceStr
                                    }
                                    // A subscription flow needs an offer token. The token of the
                                    // same first offer is attached, so the price shown and the
                                    // offer launched match.
                                    val productDetailsParamsList = listOf(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .setOfferToken(token!!)
                                            .build()
                                    )
                                    mOneMonFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build()
                                }
                            }
                        }
                    } else {
                        DebugLog.error("jdoe", "billing product details not supported ")
                        // The fallback path uses the SKU-details API with the same two product ids
                        // and types.
                        val skuListOnUse = ArrayList<String>()
                        val skuListOnMonth = ArrayList<String>()
                        skuListOnUse.add("com.chosun.news.android.1day")
                        skuListOnMonth.add("com.chosun.news.android.month1")
                        val params = SkuDetailsParams.newBuilder()
                        val params1 = SkuDetailsParams.newBuilder()
                        params.setSkusList(skuListOnUse).setType("inapp")
                        params1.setSkusList(skuListOnMonth).setType("subs")
                        val paramsReq = params.build()
                        // Returns early on a non-OK result or a null list. Unlike the
                        // product-details path, the price is assigned without an emptiness check,
                        // and the last SKU wins.
                        mBillingClient.querySkuDetailsAsync(paramsReq) billingClient@{ responseCode, skuDetailsOneDayList ->
                            if (responseCode.responseCode != 0 || skuDetailsOneDayList == null) return@billingClient
                            for (skudetailssss in skuDetailsOneDayList) {
                                val sku = skudetailssss.sku
                                val price = skudetailssss.price;
                                priceDay = price
                                mOneDayFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skudetailssss)
                                    .build()
                            }
                        }
                        val paramsReq1 = params1.build()
                        mBillingClient.querySkuDetailsAsync(paramsReq1) billingClient@{ responseCode, skuDetailsMonthList ->
                            if (responseCode.responseCode != 0 || skuDetailsMonthList == null) return@billingClient
                            for (skudetailssss in skuDetailsMonthList) {
                                val price = skudetailssss.price;
                                priceMonth = price
                                mOneMonFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skudetailssss)
                                    .build()
                            }
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Acts only on state 1 (purchased) and on purchases that are not yet acknowledged. Pending
     * purchases and already-acknowledged ones pass through untouched.
     */
    fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == 1) { // PurchaseState.PURCHASED
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    if (billingResult?.responseCode == 0) {
                        // This flag makes the screen launch happen once. A second acknowledgement
                        // in the same process still succeeds but opens nothing.
                        if (mPreventActivityStart) {
                            // Only the two products this class sells unlock access and trigger
                            // navigation.
                            if (purchase.products.contains("com.chosun.news.android.1day")
                                || purchase.products.contains("com.chosun.news.android.month1")
                            ) {
                                DebugLog.error("jdoe", "${purchase.skus}")
                                mPreventActivityStart = false
                                CApplication.isCheckSubscribe = true
                                // FLAG_ACTIVITY_CLEAR_TOP means that if a PdfActivity is already
                                // in the task, the activities above it are cleared rather than a
                                // duplicate being stacked.
                                val intent = Intent(mContext, PdfActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                val activity = mContext as Activity
                                // Carries the past-date extra over from the current Activity's
                                // intent, so the PDF screen reopens on the same date. When the
                                // extra is absent, the value is empty and nothing is forwarded.
                                val extra_Str_Date = if (activity.intent.hasExtra("PDF_SELECTED_PAST_DATE")) {
                                    "${activity.intent.getStringExtra("PDF_SELECTED_PAST_DATE")}"
                                } else {
                                    ""
                                }
                                if (extra_Str_Date.isNotEmpty()) {
                                    intent.putExtra("PDF_SELECTED_PAST_DATE", extra_Str_Date)
                                }
                                activity.startActivity(intent)
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Stores the context for later callbacks, then launches the flow. If the product query has not
     * finished or did not succeed, the call returns without any feedback.
     */
    fun flowBillingOneDay(context: Context) {
        mContext = context
        if (mBillingClient != null && mOneDayFlowParams != null) {
            mBillingClient.launchBillingFlow(mContext as Activity, mOneDayFlowParams!!)
        }
    }

    fun flowBillingOneMonth(context: Context) {
        mContext = context
        if (mBillingClient != null && mOneMonFlowParams != null) {
            mBillingClient.launchBillingFlow(mContext as Activity, mOneMonFlowParams!!)
        }
    }

    /**
     * Opens a connection and runs two purchase queries whose callbacks may finish in either order.
     * Both only ever set the global flag to true, except the consume callback, which sets it to
     * false.
     */
    fun getPurchasesInfo() {
        DebugLog.error("jdoe", "InAppUtils.getPurchasesInfo() $mBillingClient")
        DebugLog.error("jdoe", "InAppUtils.getPurchasesInfo() $priceDay/$priceMonth")
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == 0) {
                    mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType("inapp").build()
                    ) { result, purchases ->
                        for (purchase in purchases) {
                            // A purchased in-app item dated today grants access. Any other in-app
                            // purchase is consumed, which frees the one-day product to be bought
                            // again and clears the flag once consumption completes.
                            if (isValid(purchase.purchaseTime) && purchase.purchaseState == 1) {
                                CApplication.isCheckSubscribe = true
                            } else {
                                val consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                                if (mBillingClient != null) {
                                    mBillingClient?.consumeAsync(consumeParams) { billingResult, purchaseToken ->
                                        CApplication.isCheckSubscribe = false
                                    }
                                }
                            }
                        }
                    }

                    // Any subscription in the purchased state sets the flag and stops the scan.
                    // Subscriptions in other states leave the flag unchanged.
                    mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType("subs").build()
                    ) { result, purchases ->
                        for (purchase in purchases) {
                            if (purchase.purchaseState == 1) {
                                CApplication.isCheckSubscribe = true
                                break
                            }
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                println("onBillingServiceDisconnected")
            }
        })
    }

    /**
     * Compares the yyyyMMdd strings of now and of the purchase time in the default time zone. For
     * example, a purchase at 23:59 checked at 00:01 the next day gives two different strings, so
     * it returns false; elapsed hours do not matter.
     */
    fun isValid(purchaseTime: Long): Boolean {
        val format: DateFormat = SimpleDateFormat("yyyyMMdd")
        val currentDate = Date()
        val purchaseInstant = Date(purchaseTime)
        return (format.format(currentDate) == format.format(purchaseInstant))
    }

    /**
     * Called by the client for flows launched from this instance. Code 0 is OK, 1 is USER_CANCELED
     * and 7 is ITEM_ALREADY_OWNED; every other code is ignored with no feedback.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            0 -> { // OK
                // A successful result can still carry a null purchase list, in which case there is
                // nothing to handle.
                if (purchases == null) {
                    return
                }
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }
            1 -> { // USER_CANCELED
            }
            // Grants access without re-checking the purchase and shows a toast through mContext,
            // which the flow method that started this purchase has already set.
            7 -> { // ITEM_ALREADY_OWNED
                CApplication.isCheckSubscribe = true
                Toast.makeText(
                    mContext,
                    mContext.resources.getString(R.string.already_owned_item),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}

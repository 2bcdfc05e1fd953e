/*
 * Builds up to three ad slots and splices them into an article's root layout, handing each slot's
 * ad container and empty-state text view to the shared ArticleLayoutHolder. The three ad rows are
 * inflated once, at construction. make then fills and inserts only the rows the ad count calls
 * for. All filled rows share one layout params instance: 124dp high with a 24dp bottom margin.
 */
package app.article.api

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.article2.ArticleViewHelper
import com.pelvimex.android.R

class ArticleAdView(c: Context?,  private val rootLayout: LinearLayout?,  private val contentData: ArticleLayoutHolder) :
    ArticleViewHelper(c) {

    /**
     * Inflated with no parent, so the XML root's layout params are dropped and make sets them
     * before any insertion.
     */
    private val adLayouts: Array<RelativeLayout> = Array(3) {
        LayoutInflater.from(mContext).inflate(R.layout.article_ad, null, false) as RelativeLayout
    }

    // Ad slots go after the 3rd, 7th and 11th child once the article is long enough
    fun make(totalAdNum: Int) {
        val px = mContext?.resources!!
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                124f,
                px.displayMetrics
            )
                .toInt()
        )
        params.bottomMargin =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, px.displayMetrics).toInt()

        // The thresholds are strict: a count of 7 fills the first two slots, and 10 or more fills
        // all three. A slot is still wired into contentData when the root is too short to take it,
        // and rootLayout must be non-null here or the !! throws.
        if (totalAdNum > 3) {
            adLayouts[0].layoutParams = params
            contentData.mAdBodyTop = adLayouts[0].findViewById(R.id.ad)
            contentData.mAdBodyTopEmptyText = adLayouts[0].findViewById(R.id.ad_empty)
            contentData.mAdBodyTop?.addView(getAdView("/NETWORK_CODE/appArticle/aa6"))

            if (rootLayout?.childCount!! >= 3) {
                rootLayout.addView(adLayouts[0], 3)
            }
        }

        if (totalAdNum > 6) {
            adLayouts[1].layoutParams = params
            contentData.mAdBodyMiddle = adLayouts[1].findViewById(R.id.ad)
            contentData.mAdBodyMiddleEmptyText = adLayouts[1].findViewById(R.id.ad_empty)
            contentData.mAdBodyMiddle?.addView(getAdView("/NETWORK_CODE/appArticle/aa7"))

            // Each insert shifts later children, so this index already counts the first ad. A root
            // of 10 children becomes 11 after the first insert, then 12 after this one, which
            // leaves room for the third check.
            if (rootLayout?.childCount!! >= 7) {
                rootLayout.addView(adLayouts[1], 7)
            }
        }

        if (totalAdNum > 9) {
            adLayouts[2].layoutParams = params
            contentData.mAdBodyBottom = adLayouts[2].findViewById(R.id.ad)
            contentData.mAdBodyBottomEmptyText = adLayouts[2].findViewById(R.id.ad_empty)
            contentData.mAdBodyBottom?.addView(getAdView("/NETWORK_CODE/appArticle/aa8"))

            if (rootLayout?.childCount!! >= 11) {
                rootLayout.addView(adLayouts[2], 11)
            }
        }
    }

    companion object {
        val TAG = ArticleAdView::class.java.simpleName
    }

}

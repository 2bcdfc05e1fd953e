/*
 * A web page fragment that loads the URL from its arguments and chooses a render priority based on
 * whether it is the page the host shows. newInstance stores the url and position, and onCreate
 * reads the position. onViewCreated uses that position through isCurrentPage before loading the
 * URL, and retry loads it again.
 */
package app.audio

import android.os.Build
import android.os.Bundle
import android.view.View
import app.ui.BaseWebFragment
import app.util.DebugLog
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.MypageActivity
import com.pelvimex.android.view.WebviewActivity

class WebViewFragment : BaseWebFragment() {

    companion object {
        private val TAG = WebViewFragment::class.java.simpleName

        fun newInstance(url : String, position: Int = 0): WebViewFragment {
            return WebViewFragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putInt("position",position)
                }

                DebugLog.debug(TAG, "webFragment.newInstance " + arguments)

            }
        }
    }


    /**
     * Inside HomeActivity, the page is current when the activity's childPosition equals this
     * fragment's position. In any other host it counts as current.
     */
    override fun isCurrentPage(): Boolean =
        if (requireActivity() is HomeActivity) {  (requireActivity() as HomeActivity).childPosition == position }else{ true }

    var position : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.debug(TAG,"1213 onCreate " + this)
        position = requireArguments().getInt("position")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 보임 타입
        if(isCurrentPage()){
            // On API 26 and up, the current page gets webviewRenderHigh and other pages get
            // webviewRenderLow; below API 26 neither is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webviewRenderHigh()
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webviewRenderLow()
            }
        }

        requireArguments().getString("url")?.let { setWebUrl(it) }

        // The script bridge is set only when the host is WebviewActivity or MypageActivity, never
        // HomeActivity.
        if ((requireActivity() is WebviewActivity) || (requireActivity() is MypageActivity)) {
            setScriptBridge()
        }
    }

    override fun retry() {
        super.retry()

        // If the url argument is missing, no reload happens after super.retry.
        requireArguments().getString("url")?.let { setWebUrl(it) }

    }

}

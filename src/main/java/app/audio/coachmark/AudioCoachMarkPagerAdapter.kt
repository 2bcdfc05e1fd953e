/*
 * Supplies a ViewPager with one coach-mark image page per position, picking the drawable set by
 * device type and, on tablets, by orientation. instantiateItem inflates a page, fills its
 * ImageView and adds it to the container. destroyItem removes that same view, and isViewFromObject
 * matches by identity because the inflated view is the page key.
 */
package app.audio.coachmark

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.util.CommonUtils
import app.util.DebugLog
import com.pelvimex.android.R
import com.pelvimex.android.view.audio.AudioCoachMarkActivity

class AudioCoachMarkPagerAdapter(private val context: Context) : PagerAdapter() {

    /**
     * The three drawable arrays are index-aligned by page position, and every position from
     * getCount indexes all of them.
     */
    private val PHONE_IMAGES = intArrayOf(
        R.drawable.audio_coachmark_00,
        R.drawable.audio_coachmark_01,
        R.drawable.audio_coachmark_02,
        R.drawable.audio_coachmark_03
    )

    private val TABLET_IMAGES_PORTRAIT = intArrayOf(
        R.drawable.audio_coachmark_t_00,
        R.drawable.audio_coachmark_t_01,
        R.drawable.audio_coachmark_t_02,
        R.drawable.audio_coachmark_t_03
    )

    private val TABLET_IMAGES_LANDSCAPE = intArrayOf(
        R.drawable.audio_coachmark_t_l_00,
        R.drawable.audio_coachmark_t_l_01,
        R.drawable.audio_coachmark_t_l_02,
        R.drawable.audio_coachmark_t_l_03
    )

    // 화면비(높이/너비)를 확인하기 위한 함수
    fun getScreenAspectRatio(): Float {
        // Assumes the adapter was built with an AudioCoachMarkActivity; any other Context makes
        // this cast throw.
        val mWindowManager = (context as AudioCoachMarkActivity).windowManager
        val mDisplay = mWindowManager.defaultDisplay
        val mSize = Point()
        // getRealSize gives the full display size in the current rotation, so in landscape
        // height/width drops below 1.
        mDisplay.getRealSize(mSize)
        var mWidth = mSize.x.toFloat()
        var mHeight = mSize.y.toFloat()
        DebugLog.d("AudioCoachMarkPagerAdapter", "0399 width : " + mSize.x)
        DebugLog.d("AudioCoachMarkPagerAdapter", "0399 height : " + mSize.y)
        DebugLog.d("AudioCoachMarkPagerAdapter", "0399 height/width : " + mHeight / mWidth)
        // For example, 1080x1920 gives about 1.78, while 1200x1920 gives 1.6.
        return mHeight / mWidth
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val inflateView = inflater.inflate(R.layout.audio_coachmark_item, container, false)

        val adapterImageView = inflateView.findViewById(R.id.coachmark_img) as ImageView

        //태블릿은 가로형/세로형 이미지를 분리하여 노출
        if (CommonUtils.isTablet(context)) {

            // Orientation comes from the system-wide Resources rather than from the context's
            // configuration.
            var orientation = Resources.getSystem().configuration.orientation

            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                adapterImageView.setImageResource(TABLET_IMAGES_LANDSCAPE[position])
            } else {
                adapterImageView.setImageResource(TABLET_IMAGES_PORTRAIT[position])
            }

        } else {
            // 화면비가 1.7 미만인 경우 이미지를 fit_center로 조정
            if (getScreenAspectRatio() < 1.7) {
                // Phones below the 1.7 ratio, including any phone in landscape, get FIT_CENTER;
                // other phones keep the layout's scale type.
                adapterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
            }

            adapterImageView.setImageResource(PHONE_IMAGES[position])
        }

        container.addView(inflateView)
        return inflateView
    }


    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        // Four pages; the tablet arrays must keep at least this many entries.
        return PHONE_IMAGES.size
    }
}

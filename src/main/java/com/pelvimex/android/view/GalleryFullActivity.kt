/*
 * Full-screen, swipeable gallery of the images passed in the intent, opening at the given index.
 * onCreate wraps the list in ImagePagerAdapter and keeps a "number / total" counter and the
 * caption in step with the selected page. The adapter builds one view per page. GIF URLs get a
 * PhotoView loaded by Glide, and other URLs get a TouchImageView that Picasso fetches first and
 * then loads. Tapping a non-GIF image calls showAndHide, which toggles the caption area, and the
 * activity and adapter share the same items list.
 */
package com.pelvimex.android.view

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.article.Image
import app.util.DebugLog
import com.bumptech.glide.Glide
import com.pelvimex.android.R
import app.binding.GalleryFullBinding
import com.github.chrisbanes.photoview.PhotoView
import com.ortiz.touchview.TouchImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

class GalleryFullActivity : AppCompatActivity() {
    lateinit var  binding : GalleryFullBinding

    var currentPosition: Int = 0;
    lateinit var items: ArrayList<Image>

    val captionArea: RelativeLayout by lazy {
        findViewById(R.id.captionArea)
    }

    /**
     * Each page's key object is its own view, which isViewFromObject compares by equality and
     * destroyItem removes.
     */
    class ImagePagerAdapter(
        private val context: Context,
        private val items: ArrayList<Image>,
        val showAndHide:() -> Unit
    ) : PagerAdapter() {
        override fun getCount(): Int {
            return items.size ;
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * The return type is Any, so callers cast or check the type; both kinds of view wrap their
         * content, sit centered in the parent and keep the aspect ratio through adjustViewBounds.
         */
        fun setPhotoView(useTouchView: Boolean): Any {
            val imageParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // The -1 is RelativeLayout.TRUE, which turns the centering rule on.
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)

            val view: ImageView
            if (useTouchView) {
                view = TouchImageView(context)
                view.setLayoutParams(imageParams)
                view.adjustViewBounds = true
            }else{
                view = PhotoView(context)
                view.setLayoutParams(imageParams)
                view.adjustViewBounds = true
            }
            return view
        }



        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var view : View? = null;
            val url = items[position].url
            // The check is case-sensitive, so "x.gif" takes the Glide path while "x.GIF" or
            // "x.gif?v=1" takes the Picasso path.
            if (url.endsWith(".gif")) {
                val photoView = setPhotoView(false)
                if (photoView is PhotoView) {
                    view = photoView
                    Glide.with(context).asGif().load(url).into(photoView)
                    container.addView(view, 0)

                }
            } else {
                val touchImageView = setPhotoView(true) as TouchImageView
                view = touchImageView
                // Only non-GIF pages get the tap listener, so tapping a GIF never toggles the
                // caption.
                touchImageView.setOnClickListener { showAndHide() }
                // fetch downloads without keeping the bitmap in the memory cache, and only on
                // success does ImageLoadCallback load the same URL into the view; on error it just
                // logs.
                Picasso.get().load(url).memoryPolicy(MemoryPolicy.NO_STORE).fetch(ImageLoadCallback(url, touchImageView));
                container.addView(view, 0)
            }
            return view!!;
        }

        private class ImageLoadCallback(private val url: String, val target : TouchImageView) : Callback{
            override fun onSuccess() {
                Picasso.get().load(url).into(target)
            }
            override fun onError(e: Exception?) {
                DebugLog.d(TAG, "onError e : ${e?.message}")
            }

        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View?)
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GalleryFullBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // The caller must pass "photo_items", and the "position" extra must be a valid index into
        // it, or the lines below throw.
        currentPosition = intent.getIntExtra("position" , 0)
        items = intent?.getParcelableArrayListExtra<Image>("photo_items")!!

        val pagerAdapter = ImagePagerAdapter(this, items, this::showAndHide)
        val currentNumber : TextView = findViewById<TextView>(R.id.current_num)
        // The counter is 1-based: position 2 in a list of five shows "3" and " / 5".
        currentNumber.text = (currentPosition + 1).toString()
        val totalNumber : TextView= findViewById<TextView>(R.id.total_num )
        totalNumber.text = " / " + items.size
        val caption : TextView =  findViewById(R.id.caption)
        caption.text = items[currentPosition].caption

        val viewPager = findViewById<ViewPager>(R.id.full_viewpager)
        viewPager.adapter = pagerAdapter
        viewPager.currentItem = currentPosition;
        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
            override fun onPageSelected(position: Int) {
                // Swiping updates the counter and the caption together from the same index.
                currentNumber.text = (position + 1).toString()
                caption.text= items[position].caption
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        binding.close.setOnClickListener { finish() }
    }

    private fun showAndHide(){
        // Any state other than GONE, including INVISIBLE, switches to GONE.
        if(captionArea.visibility == View.GONE) captionArea.visibility = View.VISIBLE
        else captionArea.visibility = View.GONE
    }

    companion object{
        private val TAG = GalleryFullActivity::class.java.simpleName
    }
}

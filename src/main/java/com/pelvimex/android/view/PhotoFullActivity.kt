/*
 * Shows one image full screen from the photo_url extra and lets the sensor rotate the screen. URLs
 * ending in .gif go straight to Glide. Other URLs are first fetched by Picasso without being kept
 * in its memory cache. ImageLoadCallback then loads the image into photoView. The close button
 * finishes the activity.
 */
package com.pelvimex.android.view

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import app.binding.PhotoFullBinding
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import app.util.DebugLog

class PhotoFullActivity : AppCompatActivity() {

    companion object {
        private val TAG = PhotoFullActivity::class.java.simpleName
    }

    // Shows the image once it has been fetched
    class ImageLoadCallback(private val url: String?, private val activity: PhotoFullActivity) : Callback
    {
        override fun onSuccess() {
            Picasso.get().load(url).into(activity.binding.photoView)
        }

        override fun onError(e: Exception?) {
            // Failures are only logged, and photoView stays empty.
            DebugLog.d(TAG,"onError e : ${e?.message}")
        }
    }
    lateinit var binding: PhotoFullBinding
    private fun onCloseClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PhotoFullBinding.inflate(layoutInflater)
        setContentView(binding.root)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        val url: String? = intent?.getStringExtra("photo_url")
        // A null or empty URL leaves the view blank, but the close button still works.
        if (!url.isNullOrEmpty()) {
            // The suffix check is case-sensitive, so a URL ending in .GIF, or a .gif URL followed
            // by a query string, takes the Picasso path.
            if(url.endsWith(".gif")) {
                Glide.with(baseContext).load(url).into(binding.photoView)
            }else {
                Picasso.get().load(url)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .fetch(ImageLoadCallback(url, this))
            }
        }
        binding.close.setOnClickListener { view -> onCloseClick(view) }
    }
}

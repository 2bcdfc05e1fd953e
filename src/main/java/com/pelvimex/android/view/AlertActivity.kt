/*
 * Shows a web page in WebPageFragment under a themed toolbar titled with the notification label.
 * onCreate reads an optional URL extra, falling back to a fixed news list address, and places the
 * fragment in the container. Every onResume reports a screen view.
 */
package com.pelvimex.android.view

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ui.BaseBindingActivity
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.binding.SearchBinding as ActivitySearchBinding
import app.audio.WebPageFragment
import app.util.ThemeColors

class AlertActivity : BaseBindingActivity<ActivitySearchBinding>() {

    /**
     * Read lazily from the "param_url" extra on first access, so it reflects the Intent that
     * started the activity.
     */
    private val paramUrl: String? by lazy { intent.getStringExtra("param_url") }

    companion object {
        private val TAG = AlertActivity::class.java.simpleName
    }

    override val bindingInflater: (LayoutInflater) -> ActivitySearchBinding get() {
        return ActivitySearchBinding::inflate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        ThemeColors(baseContext!!).BgLocationBinder().location("COMMON_BG", toolbar)

        toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)

        toolbarTitle?.text = "알림"

        // A null or empty extra selects the default list; any other value is loaded as given.
        val url = if (paramUrl.isNullOrEmpty()) "http://news.example/breakingnews/todayNewsList.do" else paramUrl!!
        val fragment = WebPageFragment.newInstance(url)

        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.javaClass.simpleName)
                .commit()
    }

    override fun onResume() {
        super.onResume()
        trackScreenView()
    }

    private fun trackScreenView() {
        // Title, address and category are constants, so the report is the same whatever URL was
        // actually loaded.
        CApplication.setFAScreenView(
                "알림",
                "http://news.example/breakingnews/todayNewsList.do",
                "tab"
        )
    }
}

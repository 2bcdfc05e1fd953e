/*
 * Hosts a WebViewFragment for the URL in the intent extra "param_url" and shows the "param_title"
 * extra in the toolbar. A menu item finishes the activity.
 */
package com.pelvimex.android.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import com.pelvimex.android.R
import app.binding.WebBinding as ActivityWebBinding
import app.audio.WebViewFragment
import app.ui.BaseBindingActivity

class WebviewActivity : BaseBindingActivity<ActivityWebBinding>() {

    override val bindingInflater: (LayoutInflater) -> ActivityWebBinding
        get() = ActivityWebBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        val title = intent.getStringExtra("param_title")
        toolbarTitle?.text = title
        val url = intent.getStringExtra("param_url")

        // The `!!` throws if "param_url" is missing. A new fragment is built even when the
        // activity is recreated, but it is only added on first creation.
        val webViewFragment = WebViewFragment.newInstance(url!!)

        // After recreation the fragment manager restores the earlier fragment, so adding this one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, webViewFragment, webViewFragment.javaClass.simpleName)
                .commit()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.web_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_close -> finish()
        }
        // Close finishes the activity but still passes the item to the superclass, and that result
        // is returned.
        return super.onOptionsItemSelected(item)
    }

}

/*
 * Base activity for screens built with view binding: subclasses supply bindingInflater, and
 * onCreate inflates the binding, sets it as content and then sets up the shared toolbar. Phones
 * are locked to portrait, and the toolbar gets an empty title, a custom back arrow and a theme
 * background when the layout has one. Helpers open a URL in WebviewLayerActivity and request
 * permissions only when the check does not pass.
 */
package app.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.pelvimex.android.R
import com.pelvimex.android.view.WebviewLayerActivity
import app.util.CommonUtils
import app.util.PermissionHelper
import app.util.ThemeColors

abstract class BaseBindingActivity<VB : ViewBinding> : AppCompatActivity() {
    private var _binding: ViewBinding? = null

    /**
     * The getter casts the stored binding to VB, so it may only be read after onCreate has
     * assigned _binding.
     */
    @Suppress("UNCHECKED_CAST")
    val binding: VB
        get() = _binding as VB

    abstract val bindingInflater: (LayoutInflater) -> VB

    var toolbarTitle: TextView? = null

    fun loadCustomTabForSite(
        url: String,
        color: Int = ContextCompat.getColor(this, R.color.white)
    ) {
        // Spaces are stripped from the URL before it is passed as the "param_url" extra.
        val intent=Intent(this, WebviewLayerActivity::class.java).putExtra("param_url", url.replace(" ",""))
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!CommonUtils.isTablet(this))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        _binding = bindingInflater.invoke(layoutInflater)
        setContentView(requireNotNull(_binding).root)

        // Both lookups are nullable because a layout may lack a toolbar or title view. The ?.
        // calls below skip when there is no action bar.
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        toolbarTitle=this.findViewById(R.id.toolbar_title)

        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.article_back)

        if (toolbar != null) {
            ThemeColors(baseContext).ArticleBgBinder().location("ARTICLE_TOP_BAR_BG",toolbar)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    fun permissionRequest(permissions:Array<String>) {
        // permission list to request
        var permissionHelper = PermissionHelper(this, permissions)
        // check permission
        if(!permissionHelper.checkPermission()) {
            permissionHelper.requestPermission()
        }
    }
}

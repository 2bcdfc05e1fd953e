/*
 * Builds its whole layout in code. onCreate asks the subclass for headers and pane mode, builds
 * the views, then wires HeaderAdapter and the click handler. A click instantiates the header's
 * fragment through the fragment manager's factory and puts it in the pane; a back stack listener
 * switches single pane between list and fragment. The selected row survives recreation through the
 * saved state.
 */
package preference

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import androidx.annotation.XmlRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pelvimex.android.R
import org.xmlpull.v1.XmlPullParser

/**
 * A settings screen of headers: a list of Header2 rows (HeaderAdapter) and a pane that shows the
 * fragment of the chosen header. Multi-pane shows both side by side and opens the first header;
 * single pane shows the list, and a chosen fragment replaces it until back is pressed. The view
 * has a Toolbar (R.id.toolbar) on top for setSupportActionBar, so the theme must have no action bar.
 */
open class PreferenceActivity : AppCompatActivity() {

    private val headers = ArrayList<Header2>()
    private lateinit var headerList: ListView
    private lateinit var pane: FrameLayout
    private lateinit var adapter: HeaderAdapter
    private var multiPane = false

    /** Adds the headers to show to [target]. */
    open fun onBuildHeaders(target: List<Header2>) {}

    /** Whether the fragment class [fragmentName] may be shown here; none is by default. */
    open fun isValidFragment(fragmentName: String): Boolean = false

    open fun onIsMultiPane(): Boolean = false

    /**
     * Adds a Header2 to [target] for each <header> of a <preference-headers> resource, reading
     * android:fragment, android:title, android:summary (text or string resource), android:icon
     * and a plain arrow="true" that shows the row's arrow. [target] must be the list handed to
     * onBuildHeaders.
     */
    fun loadHeadersFromResource(@XmlRes resId: Int, target: List<Header2>) {
        val list = target as MutableList<Header2>
        val parser = resources.getXml(resId)
        try {
            // Walks every parse event to the end of the document; only start tags named header
            // count, so any other tag, nested or not, is skipped.
            var type = parser.next()
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && parser.name == "header") {
                    list.add(Header2().apply {
                        fragment = parser.getAttributeValue(ANDROID_NS, "fragment")
                        titleRes = parser.getAttributeResourceValue(ANDROID_NS, "title", 0)
                        // A title given as a string resource sets titleRes and leaves title unset;
                        // literal text leaves titleRes 0 and is stored in title; a missing title
                        // gives titleRes 0 and a null title.
                        if (titleRes == 0) title = parser.getAttributeValue(ANDROID_NS, "title")
                        summaryRes = parser.getAttributeResourceValue(ANDROID_NS, "summary", 0)
                        if (summaryRes == 0) summary = parser.getAttributeValue(ANDROID_NS, "summary")
                        iconRes = parser.getAttributeResourceValue(ANDROID_NS, "icon", 0)
                        // Read without a namespace, so android:arrow is ignored; the raw text, or
                        // null when absent, goes to arrowVisible.
                        arrowVisible = parser.getAttributeValue(null, "arrow")
                    })
                }
                type = parser.next()
            }
        } finally {
            // Closing in finally releases the parser even when parsing throws.
            parser.close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Headers must exist before the adapter, and multiPane must be set before
        // buildContentView, which sizes and hides views by it.
        onBuildHeaders(headers)
        multiPane = onIsMultiPane()
        setContentView(buildContentView())

        adapter = HeaderAdapter(this, headers)
        // -1 marks no selection, on a fresh start or when nothing was saved.
        adapter.selectedPosition = savedInstanceState?.getInt(SELECTED_HEADER, -1) ?: -1
        headerList.adapter = adapter
        headerList.setOnItemClickListener { _, _, position, _ -> onHeaderClick(position) }
        // Each commit or pop recounts the back stack: any entry shows the fragment pane, none
        // shows the list again.
        supportFragmentManager.addOnBackStackChangedListener { showPane(supportFragmentManager.backStackEntryCount > 0) }

        if (savedInstanceState == null) {
            // Only a fresh multi-pane start opens the first header; with no headers the pane stays
            // empty.
            if (multiPane && headers.isNotEmpty()) onHeaderClick(0)
        } else {
            // The fragment manager restores its back stack itself, so only list and pane
            // visibility is redone.
            showPane(supportFragmentManager.backStackEntryCount > 0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_HEADER, adapter.selectedPosition)
    }

    private fun buildContentView(): View {
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(Toolbar(this).apply { id = R.id.toolbar },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val body = LinearLayout(this)
        headerList = ListView(this).apply {
            id = android.R.id.list
            choiceMode = AbsListView.CHOICE_MODE_SINGLE
        }
        pane = FrameLayout(this).apply { id = R.id.fragment_container }
        // Multi-pane gives both width 0, so weights 1 and 2 split the row: a 900 pixel body gives
        // the list 300 and the pane 600. Single pane gives both full width and relies on showPane
        // hiding one.
        val width = if (multiPane) 0 else ViewGroup.LayoutParams.MATCH_PARENT
        body.addView(headerList, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        body.addView(pane, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, 2f))
        // Height 0 with weight 1 gives the body all the height left under the toolbar.
        root.addView(body, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        showPane(false)
        return root
    }

    /** In single pane the list and the fragment pane take turns. */
    private fun showPane(fragmentShown: Boolean) {
        if (multiPane) return
        headerList.visibility = if (fragmentShown) View.GONE else View.VISIBLE
        pane.visibility = if (fragmentShown) View.VISIBLE else View.GONE
    }

    private fun onHeaderClick(position: Int) {
        val header = headers[position]
        val fragmentName = header.fragment
        if (fragmentName != null) {
            // require throws IllegalArgumentException for a class the subclass has not approved;
            // with the default isValidFragment every fragment header throws.
            require(isValidFragment(fragmentName)) { "Invalid fragment for this activity: $fragmentName" }
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentName)
            fragment.arguments = header.fragmentArguments
            adapter.selectedPosition = position
            adapter.notifyDataSetChanged()
            val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
            // Single pane pushes each fragment so back pops it and the listener brings the list
            // back; multi-pane replaces in place with no back stack entry.
            if (!multiPane) transaction.addToBackStack(null)
            transaction.commit()
        } else {
            // A header without a fragment starts its intent; with neither, a click does nothing.
            header.intent?.let { startActivity(it) }
        }
    }

    companion object {
        /**
         * Namespace of the android: attributes read from the header XML.
         */
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
        private const val SELECTED_HEADER = "selected_header"
    }
}

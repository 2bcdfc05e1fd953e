/*
 * Shows a list of Header2 entries as rows of a settings header list. getView inflates a row only
 * when no recycled view is passed in, and keeps the row's four child views in a ViewHolder stored
 * as the row's tag. It then fills the icon, title, summary and arrow from the header, using each
 * text's resource id if it is set and the plain text otherwise. The row at selectedPosition gets a
 * gray background, a bold title font and its own arrow tint. Every other row is reset to white, a
 * medium font and a gray arrow.
 */
package preference

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.pelvimex.android.R
import com.pelvimex.android.R.id as ViewIds

class HeaderAdapter(context: Context, objects: List<Header2>) :
    ArrayAdapter<Header2>(context, 0, objects) {
    private val inflater: LayoutInflater
    private val activatedColor: Int
    /**
     * Index of the highlighted row. -1 matches no adapter position, so no row looks selected until
     * a caller sets this.
     */
    var selectedPosition = -1

    fun applyActivatedBackground(item: View) {
        // Background that shows activatedColor while the item is activated
        if (activatedColor == Color.TRANSPARENT) {
            return
        }
        val d = StateListDrawable()
        d.addState(intArrayOf(android.R.attr.state_activated), ColorDrawable(activatedColor))
        d.addState(intArrayOf(android.R.attr.state_activated), ColorDrawable(Color.TRANSPARENT))
        item.background = d
    }

    /**
     * Keeps a row's child views so that a recycled row can be filled again without repeating the
     * findViewById lookups.
     */
    class ViewHolder constructor(
        internal val icon: ImageView,
        internal val title: TextView,
        internal val summary: TextView,
        internal val arrow: ImageView
    )

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var convertView: View? = convertView
        val holder: ViewHolder
        /**
         * A null convertView means there is no row to reuse, so a new row is inflated and its
         * holder is set as the tag. Otherwise the tag set here earlier is read back.
         */
        if (convertView == null) {
            convertView = inflater
                .inflate(R.layout.tablet_setting_header_item, parent, false)
            applyActivatedBackground(convertView)
            val icon = convertView.findViewById<ImageView>(R.id.icon)
            val title = convertView.findViewById<TextView>(R.id.title)
            val summary = convertView.findViewById<TextView>(ViewIds.summary)
            val arrow = convertView.findViewById<ImageView>(ViewIds.iv_arrow)
            holder = ViewHolder(icon, title, summary, arrow)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        /**
         * If the list holds null at this position, the row is returned unchanged and keeps
         * whatever it showed before.
         */
        val header = getItem(position) ?: return convertView!!
        /**
         * An iconRes of 0 means the header has no icon, so the icon view is removed from the
         * layout instead of being left blank.
         */
        if (header.iconRes == 0) {
            holder.icon.visibility = View.GONE
        } else {
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(header.iconRes)
        }
        val res = context.resources
        holder.title.text = header.getTitle(res)
        val summaryView = holder.summary
        val summary = header.getSummary(res)
        if (summary.isNullOrEmpty()) {
            summaryView.visibility = View.GONE
        } else {
            summaryView.visibility = View.VISIBLE
            summaryView.text = summary
        }
        val arrowVisible = header.getArrowVisible(res)
        /**
         * The arrow shows only when the text equals the string "true". For example, "false",
         * "TRUE", null and empty text all hide it.
         */
        if (arrowVisible.isNullOrEmpty() || !arrowVisible.equals("true")) {
            holder.arrow.visibility = View.GONE
        } else {
            holder.arrow.visibility = View.VISIBLE
        }

        /**
         * Both branches set the background, the title font and the arrow tint, so a recycled row
         * never keeps the selected look of its earlier position. setBackgroundColor also replaces
         * any drawable set by applyActivatedBackground.
         */
        if (position == selectedPosition) {
            convertView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.gray_10
                )
            )
            holder.title.typeface = ResourcesCompat.getFont(context, R.font.notosans_kr_bold)
            holder.arrow.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.tablet_setting_header_item_arrow
                ), PorterDuff.Mode.SRC_ATOP
            )
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            holder.title.typeface = ResourcesCompat.getFont(context, R.font.notosans_kr_medium)
            holder.arrow.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.gray_40
                ), PorterDuff.Mode.SRC_ATOP
            )
        }

        return convertView
    }

    @SuppressLint("RestrictedApi")
    fun getDefaultColor(context: Context): Int {
        val color = 0
        return color
    }

    companion object {
        val TAG: String = HeaderAdapter::class.java.simpleName
    }

    init {
        inflater = LayoutInflater.from(context)
        activatedColor = getDefaultColor(context)
    }
}

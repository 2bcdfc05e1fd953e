/*
 * On a paragraph's first line, measures a two-character bullet prefix once and uses that width
 * both as the hanging indent and as right padding on the target TextView.
 */
package app.util

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import android.widget.TextView

class BulletLeadingMarginSpan(
	var target: Any?,
	var indent: Int
) : LeadingMarginSpan
{
	lateinit var textView: TextView

	@SuppressLint("NewApi")
	override fun drawLeadingMargin(
		canvas: Canvas, paint: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int,
		first: Boolean, layout: Layout
	)
	{
		if (!first) return // skip middle and last lines
		if (indent == -1)
		{
			val str = runCatching { text.subSequence(start, start + 2).toString() }.getOrNull() ?: return
			// A prefix like "• " gives its pixel width; one with no bullet or period gives 0,
			// which turns off both margin and padding.
			indent = if (str.trimEnd().contains("•") or str.trimEnd().contains(".")) paint.measureText(str).toInt() else 0
		}
		if (indent != 0 && target is TextView)
		{
			textView = target as TextView
			textView.setPadding(0, 0, indent, 0)
		}
	}

	override fun getLeadingMargin(p0: Boolean): Int
	{
		// First lines get 0 and wrapped lines get indent, so they line up past the bullet.
		return if (p0) 0 else indent
	}
}

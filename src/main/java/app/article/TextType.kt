/*
 * Pairs a possibly null TextView with a type string, compared by value.
 */
package app.article

import android.widget.TextView

data class TextType(val textView: TextView?, val type: String)

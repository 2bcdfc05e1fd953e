/*
 * Holds string keys, an 'Updated ' label with a trailing space, and an integer limit of 20.
 */
package app.util

class WidgetConstants {
    companion object {

         val DATA = "WIDGET_DATA"
         val BUNDLE = "WIDGET_BUNDLE"
         val URL = "WIDGET_URL"

         val LIVEBLOGGING = "WIDGET_LIVEBLOGGING"

         val UPDATE = "Updated "

         val STORY_CARD = "story-card/default"

        val MAX_SIZE = 20
    }
}

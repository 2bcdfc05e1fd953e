/*
 * Groups text-size tables and font cookie values. The arrays differ in length: five entries in
 * most size tables, but four in the tablet table and in the size cookie values, so one index is
 * not valid for every array.
 */
package app.util

class FontSettings {
    companion object {
        /**
         * Descends while the other size tables ascend.
         */
        val textHeaderSizeValue = arrayOf(26f, 24f, 20f, 18f, 16f)
        val defaultTextSizeValue = arrayOf(16f, 18f, 20f, 22f, 24f)
        val tabletDefaultTextSizeValue = arrayOf(18f, 20f, 22f, 24f)
        val linkListTextSizeValue = arrayOf(16f, 18f, 20f, 24f, 26f)
        val quoteTextSizeValue = arrayOf(18f, 20f, 22f, 24f, 26f)

        val fontSizeCookieValue = arrayOf("sm", "md", "lg", "xl")
        val fontStyleCookieValue = arrayOf("chosun-gothic", "chosun-myeongjo")

        const val cookieKey = "fontSettings"
        const val SEVER_TO_MOBILE = 0
        const val MOBILE_TO_SERVER = 1
    }
}

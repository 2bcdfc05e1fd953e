/*
 * Pairs a font size and a font type, both kept as mutable strings.
 */
package app.article.model

data class ArticleFontSetting(
    var fontSize: String,         // 文字サイズ
    var fontType: String          // フォントタイプ
) {

    override fun toString(): String = "SettingArticle(fontSize=$fontSize, fontType=$fontType)"
}

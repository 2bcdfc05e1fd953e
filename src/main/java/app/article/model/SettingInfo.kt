/*
 * Ties a user's alarm and article font settings to that user's ID. The creation and modification
 * dates are kept as strings.
 */
package app.article.model

data class SettingInfo(
    var userId: String,           // ユーザID
    var alarm: Alarm,             // アラーム情報
    var article: ArticleFontSetting,  // 記事情報
    var createdDate: String,      // 日付（生成日時）
    var modifiedDate: String      // 日付（変更日時）
) {

    override fun toString(): String =
        "SettingInfoDataSet(userId=$userId, alarm=$alarm, article=$article, " +
                "createdDate=$createdDate, modifiedDate=$modifiedDate)"
}

/*
 * Mutable record for one hotspot, as held in PageData's list; its coordinates stay strings and
 * every field starts empty.
 */
package app.article.model

class Hotspot : ArticleBase() {
    var type:String=""
    var id: String=""
    var arcId: String=""
    var title: String=""
    var leftX:String=""
    var leftY:String=""
    var rightX:String=""
    var rightY:String=""
    var obj: String=""
    var url: String=""
    var media: String=""
    var added: String=""
    var owner: String=""
}

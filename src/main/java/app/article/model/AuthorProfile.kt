/*
 * Describes a writer with mutable fields. Only byline, role, bio and bylineOrg may be null, and
 * every field starts empty or false.
 */
package app.article.model

// 書き手プロフィール
class AuthorProfile {
    var isAuthor: Boolean = false
    var id: String = ""
    var byline: String? = ""
    var role: String? = ""
    var bio: String? = ""
    var image: String = ""
    var email: String = ""
    var facebook: String = ""
    var twitter: String = ""
    var summary: String = ""
    var bioPage: String = ""
    var bylineOrg: String? = ""
}

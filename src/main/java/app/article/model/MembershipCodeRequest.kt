/*
 * Request body pairing the uuid with the login id.
 */
package app.article.model

data class MembershipCodeRequest(
    val uuid: String,
    val loginId: String
)

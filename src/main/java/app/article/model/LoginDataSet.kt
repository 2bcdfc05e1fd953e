/*
 * Holds login input; grantType defaults to "password" when the caller omits it.
 */
package app.article.model

data class LoginDataSet(
    val userName: String,
    val credentials: String,
    val grantType: String = "password"
)

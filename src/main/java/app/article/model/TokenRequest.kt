package app.article.model

/**
 * Refresh-token request: the stored refresh token and its grant type ("refresh-token").
 */
data class TokenRequest(
    val token: String,
    val grantType: String
)

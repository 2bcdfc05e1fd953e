package app.article.model

/**
 * Tokens of a login or token refresh. Stored back as JSON, so the same keys come out again.
 */
data class AuthDataSet(
    val accessToken: String?,
    val refreshToken: String?,
    val uuid: String?
)

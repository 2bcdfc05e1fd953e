/*
 * Carries one access token, which Gson fills from the JSON key accessToken.
 */
package app.article.model

import com.google.gson.annotations.SerializedName as JsonKey

// AuthTokenモデル
// data class ... DTO(データ転送オブジェクト）
data class AuthToken(
    @field:JsonKey("accessToken")
    val accessToken: String
) {
    override fun toString(): String = "BigCareAuth(accessToken=$accessToken)"
}

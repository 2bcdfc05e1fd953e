package app.article

import com.google.gson.annotations.SerializedName

/**
 * Holds only a SendToPolly; its property name differs from its @SerializedName key.
 */
data class Label(
    @SerializedName("send_to_polly")
    val sendToPolly: SendToPolly
)

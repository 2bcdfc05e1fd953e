package app.article

import com.google.gson.annotations.SerializedName as c_2

/**
 * Holds only a SendToPolly; its property name differs from its c_2 key.
 */
data class Label(
    @c_2("send_to_polly")
    val sendToPolly: SendToPolly
)

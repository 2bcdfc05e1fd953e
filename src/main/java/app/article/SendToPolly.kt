package app.article

import json.JsonKey

/**
 * Wraps only the JSON "text" field as a non-nullable String.
 */
data class SendToPolly(
    @JsonKey("text")
    val text: String
)

package app.article

import json.JsonKey

/**
 * Both fields are nullable, so callers must handle missing content and type.
 */
data class Rows(
    @JsonKey("content")
    val content: String?,
    @JsonKey("type")
    val type: String?
)

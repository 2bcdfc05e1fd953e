package app.article

import json.JsonKey

/**
 * Wraps only the JSON "html" field as a non-nullable String.
 */
data class RawOembed(
    @JsonKey("html") val html: String
)

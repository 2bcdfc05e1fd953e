package app.article

import json.JsonKey

/**
 * Both fields are nullable; JSON key "source_id" maps to sourceId.
 */
data class Source(
    @JsonKey("source_id")
    val sourceId: String?,
    @JsonKey("system")
    val system: String?
)

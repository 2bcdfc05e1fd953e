package app.content

/**
 * Both fields are non-nullable and carry no @SerializedName annotation.
 */
data class RelatedContent(
    val canonical_url: String,
    val headlines: String
)

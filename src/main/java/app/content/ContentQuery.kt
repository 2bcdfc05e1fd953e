package app.content

/**
 * Every filter defaults to an empty string except offset, which defaults to "0". Only size and
 * offset can be reassigned.
 */
data class ContentQuery(
    val includeSections: String? = "",
    var size: String? = "",
    var offset: String? = "0",
    val excludeContentTypes: String? = "",
    val includeContentTypes: String? = "",
    val excludeSections: String? = "",
    val excludeDistributorNames: String? = "",
    val excludeAuthors: String? = "",
    val includeTags: String? = ""
) {

    // Serialized as a JSON object; offset and size are written unquoted
    override fun toString(): String {
        // A non-empty offset is parsed to Int, so "05" is written as 5. A non-numeric offset
        // throws here. Size is inserted as-is, and a null or empty offset or size prints as null.
        return "{\"excludeContentTypes\":\"$excludeContentTypes\"" +
            ",\"excludeSections\":\"$excludeSections\"" +
            ",\"excludeAuthors\":\"$excludeAuthors\"" +
            ",\"excludeDistributorNames\":\"$excludeDistributorNames\"" +
            ",\"includeTags\":\"$includeTags\"" +
            ",\"includeContentTypes\":\"$includeContentTypes\"" +
            ",\"includeSections\":\"$includeSections\"" +
            ",\"offset\":${if (!offset.isNullOrEmpty()) offset!!.toInt() else "null"}" +
            ",\"size\":${if (size != "") size else "null"}" +
            "}"
    }

}

package app.content

import com.google.gson.annotations.SerializedName

data class PromoItems(
    @SerializedName("1x1_sm")
    val ratio1x1sm: String?,
    @SerializedName("1x1_md")
    val ratio1x1md: String?,
    @SerializedName("16x9_md")
    var ratio16x9md: String?,
    @SerializedName("16x9_sm")
    var ratio16x9sm: String?,
    @SerializedName("4x3_md")
    val ratio4x3md: String?,
    @SerializedName("4x3_sm")
    val ratio4x3sm: String?,
    @SerializedName("3x1_md")
    val ratio3x1md: String?,
    @SerializedName("3x4_md")
    val ratio3x4md: String?,
    @SerializedName("2x1_md")
    val ratio2x1md: String?,
    @SerializedName("6x1_md")
    val ratio6x1md: String?,
    @SerializedName("9x1_md")
    val ratio9x1md: String?,
    @SerializedName("social_share")
    val social_share: String?,
) {
    fun getImageUrl(ridus: String, maxResultCount: String?): String? {
        val img16x9md = ratio16x9md
        // The shared map holds the last item stored, so this item's own images go in first.
        setImgUrlMap()
        // A non-numeric maxResultCount makes toInt throw, before any map lookup happens.
        if (ridus == "1x1" && maxResultCount?.toInt() == 12){
            return ratio1x1md
        }
        // The first stored entry whose key contains the requested ratio wins
        val map = PromoImageMap.map.mapKeys{
            // This returns even when the stored value is null; "1x1" reaches "1x1_sm" before
            // "1x1_md".
            if (it.key.contains(ridus)) return it.value
        }
        // Without a 16x9 image, fall back to the first stored entry
        if (img16x9md.isNullOrEmpty())
            // If the map is empty, the null or empty 16x9 value is returned.
            PromoImageMap.map.mapValues {
                return it.value
            }
        return img16x9md
    }
    /**
     * This overwrites the same seven shared keys on every call, so the last item stored wins.
     */
    fun setImgUrlMap(){
        PromoImageMap.map["1x1_sm"] = ratio1x1sm
        PromoImageMap.map["16x9_md"] = ratio16x9md
        PromoImageMap.map["1x1_md"] = ratio1x1md
        PromoImageMap.map["4x3_md"] = ratio4x3md
        PromoImageMap.map["3x1_md"] = ratio3x1md
        PromoImageMap.map["3x4_md"] = ratio3x4md
        PromoImageMap.map["social_share"] = social_share
    }
}

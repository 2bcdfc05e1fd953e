/*
 * Holds six nullable video URL strings and is Parcelable so it can pass between Android
 * components. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads
 * them back in that same order.
 */
package app.article.model

import android.os.Parcel
import android.os.Parcelable

data class VideoInfo(
    var base_url:String?,
    var high_url: String?,
    var m3u8_url: String?,
    var original_file_url: String?,
    var standard_url: String?,
    var webm_url: String?
): Parcelable {
    /**
     * The read order must match writeToParcel, or values land in the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(base_url)
        parcel.writeString(high_url)
        parcel.writeString(m3u8_url)
        parcel.writeString(original_file_url)
        parcel.writeString(standard_url)
        parcel.writeString(webm_url)
    }

    /**
     * Zero means no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoInfo> {
        override fun createFromParcel(parcel: Parcel): VideoInfo {
            return VideoInfo(parcel)
        }

        override fun newArray(size: Int): Array<VideoInfo?> {
            return arrayOfNulls(size)
        }
    }
}

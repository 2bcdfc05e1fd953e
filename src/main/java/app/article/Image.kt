/*
 * Holds an image URL and an optional caption that can travel between Android components as a
 * Parcelable, with Gson reading the url key. writeToParcel and createFromParcel must handle the
 * fields in the same order.
 */
package app.article

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Image(
    @SerializedName("url")
    val url: String,
    val caption: String?) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Image> = ImageCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        out.writeString(caption)
    }

    class ImageCreator : Parcelable.Creator<Image> {

        override fun createFromParcel(parcel: Parcel): Image {
            // Reads url and then caption, which is the order they were written in; a null url
            // throws here.
            return Image(
                parcel.readString()!!,
                parcel.readString())
        }

        override fun newArray(size: Int): Array<Image?>  = arrayOfNulls(size)
    }
}

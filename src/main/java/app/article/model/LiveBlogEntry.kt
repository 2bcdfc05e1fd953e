/*
 * Lets a live-blog entry's title, photo, URL and display flag be written to and rebuilt from an
 * Android Parcel, so it can be passed between components.
 */
package app.article.model

import android.os.Parcel
import android.os.Parcelable

class LiveBlogEntry : Parcelable {

    var mTitle = ""
    var mPhoto = ""
    var mUrl = ""
    var mLiveBloggingDisplay = false

    constructor()
    /**
     * Fields must be read in the exact order writeToParcel writes them, or values land in the
     * wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        // readString() can return null, and toString() turns that into the text "null", not an
        // empty string.
        mTitle = parcel.readString().toString()
        mPhoto = parcel.readString().toString()
        mUrl = parcel.readString().toString()
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        mLiveBloggingDisplay = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mTitle)
        parcel.writeString(mPhoto)
        parcel.writeString(mUrl)
        parcel.writeByte(if (mLiveBloggingDisplay) 1 else 0)
    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveBlogEntry> {
        override fun createFromParcel(parcel: Parcel): LiveBlogEntry {
            return LiveBlogEntry(parcel)
        }

        override fun newArray(size: Int): Array<LiveBlogEntry?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Carries one article's metadata as twelve string fields and lets it pass between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the parcel
 * constructor, reached through CREATOR, reads them back in that same order, so both lists must
 * change together.
 */
package app.article.model

import android.os.Parcel
import android.os.Parcelable

class ArticleItem(): Parcelable {
    var mArticleId: String = ""
    var mWebsite: String = ""
    var mSourceId: String = ""
    var mIsPoly: String = ""
    var mArticleTitle: String = ""
    var mType: String = ""
    var mUrl: String = ""
    var mNodeType: String = ""
    var mName: String = ""
    var mAuthor: String = ""
    var mCanonicalSection: String = ""
    var mPubDate: String = ""

    /**
     * Reads the twelve strings in exactly the order writeToParcel wrote them; any mismatch shifts
     * every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        mArticleId = parcel.readString().toString()
        mWebsite = parcel.readString().toString()
        mSourceId = parcel.readString().toString()
        mIsPoly = parcel.readString().toString()
        mArticleTitle = parcel.readString().toString()
        mType = parcel.readString().toString()
        mUrl = parcel.readString().toString()
        mNodeType = parcel.readString().toString()
        mName = parcel.readString().toString()
        mAuthor = parcel.readString().toString()
        mCanonicalSection = parcel.readString().toString()
        mPubDate = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mArticleId)
        parcel.writeString(mWebsite)
        parcel.writeString(mSourceId)
        parcel.writeString(mIsPoly)
        parcel.writeString(mArticleTitle)
        parcel.writeString(mType)
        parcel.writeString(mUrl)
        parcel.writeString(mNodeType)
        parcel.writeString(mName)
        parcel.writeString(mAuthor)
        parcel.writeString(mCanonicalSection)
        parcel.writeString(mPubDate)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR by name to rebuild single items and arrays from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ArticleItem> {
        override fun createFromParcel(parcel: Parcel): ArticleItem {
            return ArticleItem(parcel)
        }

        override fun newArray(size: Int): Array<ArticleItem?> {
            return arrayOfNulls(size)
        }
    }

}

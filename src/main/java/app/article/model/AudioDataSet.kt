/*
 * Bundles two lists of AudioItem with two integer counts so the whole set can be passed as a
 * Parcelable. The parcel constructor reads list, playList, then the two ints, in the same order
 * writeToParcel writes them.
 */
package app.article.model

import android.os.Parcel
import android.os.Parcelable

data class AudioDataSet(
    var list: ArrayList<AudioItem>,
    var playList: ArrayList<AudioItem>,
    var total_pn: Int,
    var total_cnt: Int
): Parcelable {
    /**
     * readArrayList is given AudioItem's class loader so the list elements can be restored as
     * AudioItem objects.
     */
    constructor(parcel: Parcel) : this(
        parcel.readArrayList(AudioItem::class.java.classLoader) as ArrayList<AudioItem>,
        parcel.readArrayList(AudioItem::class.java.classLoader) as ArrayList<AudioItem>,
        parcel.readInt(),
        parcel.readInt())


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeList(list)
        parcel.writeList(playList)
        parcel.writeInt(total_pn)
        parcel.writeInt(total_cnt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AudioDataSet> {
        override fun createFromParcel(parcel: Parcel): AudioDataSet {
            return AudioDataSet(parcel)
        }

        override fun newArray(size: Int): Array<AudioDataSet?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Moves one audio article through Room and through Parcels. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so adding or moving a field means changing both
 * together. Booleans travel as 1 or 0, and video_info as a nested Parcelable. image and new_state
 * can come back null; any other string that reads back null becomes empty.
 */
package app.article.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One audio article, as the audio API sends it and as the play list keeps it in Room. metadata_id
 * identifies the item, so inserting it again replaces the stored row. pos is the play list order;
 * checkInArticle ("", "IN_ARTICLE", "SPEAKING") and isChecked are local state. id, article_id,
 * description, is_free, play_cnt and updated_at are further keys of the API item that the app does
 * not read; they keep the positional constructor in the API's order.
 */
@Entity
data class AudioItem(
    var id: Int = 0,
    var pos: Int = 0,
    @PrimaryKey var metadata_id: String = "",
    var title: String = "",
    var category: String = "",
    var created_at: String = "",
    var play_total_time: String = "",
    var image: String? = "",
    var link: String = "",
    var new_state: String? = "",
    var article_id: String = "",
    var video_info: VideoInfo? = null,
    var description: String = "",
    var is_free: Boolean = false,
    var play_cnt: Int = 0,
    var updated_at: String = "",
    var checkInArticle: String = "",
    var isChecked: Boolean = false
) : Parcelable {

    /** Reads in the order writeToParcel writes. */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readParcelable(VideoInfo::class.java.classLoader),
        parcel.readString() ?: "",
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt() != 0
    )

    /**
     * A Parcel carries no field names, only positions, so each write must sit where the matching
     * read sits in the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(pos)
        parcel.writeString(metadata_id)
        parcel.writeString(title)
        parcel.writeString(category)
        parcel.writeString(created_at)
        parcel.writeString(play_total_time)
        parcel.writeString(image)
        parcel.writeString(link)
        parcel.writeString(new_state)
        parcel.writeString(article_id)
        // The class name is written with the object, which is why the reader passes VideoInfo's
        // class loader.
        parcel.writeParcelable(video_info, flags)
        parcel.writeString(description)
        // The reader maps any non-zero value back to true.
        parcel.writeInt(if (is_free) 1 else 0)
        parcel.writeInt(play_cnt)
        parcel.writeString(updated_at)
        parcel.writeString(checkInArticle)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    /**
     * No file descriptors are held, so the flags are 0.
     */
    override fun describeContents(): Int = 0

    /**
     * Android looks up a static field named CREATOR to rebuild the object, hence the companion's
     * name.
     */
    companion object CREATOR : Parcelable.Creator<AudioItem> {
        override fun createFromParcel(parcel: Parcel): AudioItem = AudioItem(parcel)

        override fun newArray(size: Int): Array<AudioItem?> = arrayOfNulls(size)
    }
}

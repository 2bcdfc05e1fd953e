package preference

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.StringRes

/**
 * Parcelable list entry. Each text field can come from a string resource or a plain CharSequence,
 * and the resource wins when set.
 */
class Header2() : Parcelable {

    var id: Int
    var iconRes: Int = 0
    var fragment: String? = null
    var fragmentArguments: Bundle? = null
    var intent: Intent? = null
    var extras: Bundle? = null

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    init {
        // -1 marks a header without an id
        id = -1
    }

    @Suppress("DEPRECATION")
    fun readFromParcel(`in`: Parcel) {
        id = `in`.readInt()
        titleRes = `in`.readInt()
        title = CREATOR.readCharSequence(`in`)
        summaryRes = `in`.readInt()
        summary = CREATOR.readCharSequence(`in`)
        breadCrumbTitleRes = `in`.readInt()
        breadCrumbTitle = CREATOR.readCharSequence(`in`)
        iconRes = `in`.readInt()
        arrowVisible = CREATOR.readCharSequence(`in`)
        fragment = `in`.readString()
        // Bundles are read with this class's class loader so that their parcelable values can be
        // rebuilt.
        fragmentArguments = `in`.readBundle(javaClass.classLoader)
        // The intent is preceded by a presence flag written by writeIntent.
        intent = CREATOR.readIntent(`in`)
        extras = `in`.readBundle(javaClass.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here is the wire format that readFromParcel mirrors. arrowRes is not part of it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)

        dest.writeInt(titleRes)
        CREATOR.writeCharSequence(dest, title, flags)
        dest.writeInt(summaryRes)
        CREATOR.writeCharSequence(dest, summary, flags)
        dest.writeInt(breadCrumbTitleRes)
        CREATOR.writeCharSequence(dest, breadCrumbTitle, flags)
        dest.writeInt(iconRes)
        CREATOR.writeCharSequence(dest, arrowVisible, flags)

        dest.writeString(fragment)
        dest.writeBundle(fragmentArguments)
        CREATOR.writeIntent(dest, intent, flags)
        dest.writeBundle(extras)
    }

    /**
     * Return the title to use for this header. If a title resource
     * has been set, it is
     * returned; otherwise, the last title string set
     * with [.setTitle] is returned.
     *
     * @return The title to use for the header.
     */
    fun getTitle(res: Resources): CharSequence? {
        return resolveText(res, titleRes, title)
    }

    /**
     * Return the summary to use for this header. If a summary resource
     * has been set, it is
     * returned; otherwise, the last summary string set
     * with [.setSummary] is returned.
     *
     * @return The summary to use for the header.
     */
    fun getSummary(res: Resources): CharSequence? {
        return resolveText(res, summaryRes, summary)
    }

    /**
     * Return the breadCrumb title to use for this header. If a resource
     * has been set, it is
     * returned; otherwise, the last string set
     * with [.setBreadCrumbTitle] is returned.
     *
     * @return The breadCrumb title to use for the header.
     */
    fun getBreadCrumbTitle(res: Resources): CharSequence? {
        return resolveText(res, breadCrumbTitleRes, breadCrumbTitle)
    }

    /**
     * Return the arrow to use for this header. If a resource
     * has been set, it is
     * returned; otherwise, the last set
     * with [.setArrowVisible] is returned.
     */
    fun getArrowVisible(res: Resources): CharSequence? {
        return resolveText(res, arrowRes, arrowVisible)
    }

    var title: CharSequence? = null
    var summary: CharSequence? = null
    var breadCrumbTitle: CharSequence? = null
    var arrowVisible: CharSequence? = null

    @StringRes
    var titleRes:Int = 0

    @StringRes
    var summaryRes:Int = 0

    @StringRes
    var breadCrumbTitleRes:Int = 0

    @StringRes
    var arrowRes:Int = 0

    /**
     * A resId of 0 means no resource. A non-zero id overrides text even when text is set. For
     * example, titleRes=0 with title "A" gives "A", while titleRes=R.string.x gives that string.
     */
    fun resolveText(
        res: Resources,
        resId: Int,
        text: CharSequence?
    ): CharSequence? {
        return if (resId != 0) {
            res.getText(resId)
        } else text
    }

    class HeaderCreator() : Parcelable.Creator<Header2> {
        override fun createFromParcel(source: Parcel): Header2 {
            return Header2(source)
        }

        override fun newArray(size: Int): Array<Header2?> {
            return arrayOfNulls(size)
        }

        fun readCharSequence(parcel: Parcel): CharSequence? {
            return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
        }

        /**
         * A flag of 0 means null, and no intent bytes follow it.
         */
        fun readIntent(parcel: Parcel): Intent? {
            return if (parcel.readInt() != 0) Intent.CREATOR.createFromParcel(parcel) else null
        }

        fun writeCharSequence(dest: Parcel, cs: CharSequence?, flags: Int) {
            TextUtils.writeToParcel(cs, dest, flags)
        }

        /**
         * Writes 1 before a present intent and 0 for null, so a null intent round-trips.
         */
        fun writeIntent(dest: Parcel, cs: Intent?, flags: Int) {
            if (cs != null) {
                dest.writeInt(1)
                cs.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: HeaderCreator = HeaderCreator()
    }
}

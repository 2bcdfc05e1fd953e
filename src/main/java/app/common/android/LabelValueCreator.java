/*
 * Rebuilds a LabelValue from a parcel by reading tagged fields until the object's end position.
 * Field 1 is the label string and field 2 is the int. Unknown fields are skipped, and any field
 * that is absent keeps its default of null or 0.
 */
package app.common.android;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class LabelValueCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String str = null;
        int i = 0;
        while (parcel.dataPosition() < end) {
            int readHeader = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(readHeader)) {
                case 1:
                    str = ParcelReader.createString(parcel, readHeader);
                    break;
                case 2:
                    i = ParcelReader.readInt(parcel, readHeader);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Checks that reading stopped exactly at the object's end.
        ParcelReader.ensureAtEnd(parcel, end);
        return new LabelValue(str, i);
    }

    @Override
    public final Object[] newArray(int i) {
        return new LabelValue[i];
    }
}

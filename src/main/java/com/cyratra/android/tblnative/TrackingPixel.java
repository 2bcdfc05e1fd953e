/*
 * Holds one event-and-url pair, which the JSON library fills from an item's pixel array through
 * the exposed serialized names. Two pixels are equal when both fields match, with nulls allowed,
 * and the hash code agrees with that. Parcelable support lets a pixel cross a Parcel, writing and
 * reading event first and url second.
 */
package com.cyratra.android.tblnative;

import android.os.Parcel;
import android.os.Parcelable;

import json.Expose;
import json.SerializedName;

public class TrackingPixel implements Parcelable {
    @Expose
    @SerializedName("event")
    public String event;
    @Expose
    @SerializedName("url")
    public String url;

   public TrackingPixel(String event, String url){
        this.event = event;
        this.url = url;
    }

    public String getEvent() {
        return event;
    }

    public String getUrl() {
        return url;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // Both fields are compared null-safely, so two pixels with a null event and the same url
        // count as equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackingPixel that = (TrackingPixel) o;

        if (event != null ? !event.equals(that.event) : that.event != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes with 31, counting a null as 0, so objects equal under
        // equals always share a hash.
        int result = event != null ? event.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
    //region Parcelable
    @Override
    public int describeContents() {
        // The pixel holds no file descriptors, so no special contents flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, event then url, must match the Parcel constructor; swapping one side
        // swaps the fields on read.
        dest.writeString(this.event);
        dest.writeString(this.url);
    }

    public TrackingPixel(Parcel in) {
        this.event = in.readString();
        this.url = in.readString();
    }

    /**
     * Android looks up this field, under the name CREATOR, to rebuild pixels and arrays of pixels
     * from a Parcel.
     */
    public static final Creator<TrackingPixel> CREATOR = new Creator<TrackingPixel>() {
        @Override
        public TrackingPixel createFromParcel(Parcel source) {
            return new TrackingPixel(source);
        }

        @Override
        public TrackingPixel[] newArray(int size) {
            return new TrackingPixel[size];
        }
    };
    //endregion
}

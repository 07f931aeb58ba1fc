/*
 * Theme label passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the four fields in the same order, and CREATOR is what the platform
 * calls to rebuild the object.
 */
package com.aldelin.volunteer.hexi.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeLabel implements Parcelable {
    public long id;
    public String name;
    public String description;
    /**
     * Defaults to 1, and isHot() is true only for 0, so a new label counts as not hot.
     */
    public int isHot = 1;

    /**
     * Example: with isHot at 0 this returns true; with the default 1 or any other value it returns
     * false.
     */
    public boolean isHot() {
        return isHot == 0;
    }

    public ThemeLabel() {
    }

    /**
     * The read order must match writeToParcel exactly (long, string, string, int); reading in any
     * other order shifts every later value.
     */
    protected ThemeLabel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        this.isHot = in.readInt();
    }

    public static final Creator<ThemeLabel> CREATOR = new Creator<ThemeLabel>() {
        @Override
        public ThemeLabel createFromParcel(Parcel source) {
            return new ThemeLabel(source);
        }

        @Override
        public ThemeLabel[] newArray(int size) {
            return new ThemeLabel[size];
        }
    };

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeInt(this.isHot);
    }
}

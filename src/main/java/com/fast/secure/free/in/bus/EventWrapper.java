/*
 * Carries four strings describing an event across process boundaries as a Parcelable.
 * writeToParcel and the Parcel constructor write and read the fields in one fixed order. CREATOR
 * is what Android calls to rebuild an instance from a parcel, and toString prints all four fields
 * for logging.
 */
package com.fast.secure.free.in.bus;

import android.os.Parcel;
import android.os.Parcelable;

public class EventWrapper implements Parcelable {
    public String processName;
    public String group;
    public String event;
    public String type;

    public EventWrapper(String processName, String group, String event, String type) {
        this.processName = processName;
        this.group = group;
        this.event = event;
        this.type = type;
    }


    /**
     * Declared with a raw Creator, so its methods return Object and Object[]. Callers still see it
     * through the Creator<EventWrapper> field type.
     */
    public static final Creator<EventWrapper> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new EventWrapper(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new EventWrapper[i];
        }
    };

    @Override
    public String toString() {
        return "{" +
                "processName='" + processName + '\'' +
                ", group='" + group + '\'' +
                ", event='" + event + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel contains only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order here must match the Parcel constructor exactly. Reordering either side
        // silently swaps values on read.
        parcel.writeString(processName);
        parcel.writeString(group);
        parcel.writeString(event);
        parcel.writeString(type);
    }

    public EventWrapper(Parcel in) {
        processName = in.readString();
        group = in.readString();
        event = in.readString();
        type = in.readString();
    }

}

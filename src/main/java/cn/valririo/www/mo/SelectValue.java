/*
 * Holds one selectable entry, a string value paired with a long uid, that can travel through Java
 * serialization or through Android Parcels. The Parcel path works only while writeToParcel and
 * CREATOR handle the fields in the same order.
 */
package cn.valririo.www.mo;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

public class SelectValue implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    private String value;
    private long uid;

    public SelectValue() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
    /** One choice of an option list: its shown value and the uid it stands for. */
    public SelectValue(String value, long uid) {
        this.value = value;
        this.uid = uid;
    }

    /**
     * Rebuilds an instance by reading the string first and then the long, the order writeToParcel
     * writes them; swapping either side would misread every parcel.
     */
    public static final Parcelable.Creator<SelectValue> CREATOR = new Parcelable.Creator<SelectValue>() {
        @Override
        public SelectValue createFromParcel(Parcel in) {
            return new SelectValue(in.readString(), in.readLong());
        }

        @Override
        public SelectValue[] newArray(int size) {
            return new SelectValue[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells Android the written contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(value);
        out.writeLong(uid);
    }

}

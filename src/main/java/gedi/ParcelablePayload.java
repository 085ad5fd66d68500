/*
 * Carries an int code and a string text across binder as a Parcelable, rebuilt through the public
 * static CREATOR. The parcel constructor must read the int then the string, the order
 * writeToParcel writes them; swapping either side misaligns the parcel.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelablePayload implements Parcelable {
    public static final Creator<ParcelablePayload> CREATOR = new Creator<ParcelablePayload>() {
        public ParcelablePayload createFromParcel(Parcel parcel) {
            return new ParcelablePayload(parcel);
        }

        public ParcelablePayload[] newArray(int size) {
            return new ParcelablePayload[size];
        }
    };
    private int code;
    private String text;

    public ParcelablePayload() {
    }

    public ParcelablePayload(Parcel parcel) {
        this.code = parcel.readInt();
        this.text = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A default-constructed instance writes code 0 and a null text, which readString gives back as
     * null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.code);
        parcel.writeString(this.text);
    }
}

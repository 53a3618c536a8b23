/*
 * Six independent retouch switches held as final booleans and passed through a Parcel packed into
 * one int. writeToParcel and the private Parcel constructor must agree on the bit for each field,
 * from skin in bit 5 down to color in bit 0.
 */
package to.pho.visagelab.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Retouch implements Parcelable {
    public static final String TAG = Retouch.class.getSimpleName();

    public final boolean skin;
    public final boolean eye;
    public final boolean teeth;
    public final boolean shine;
    public final boolean wrinkle;
    public final boolean color;

    public Retouch(boolean skin, boolean eye, boolean teeth, boolean shine, boolean wrinkle, boolean color) {
        this.skin = skin;
        this.eye = eye;
        this.teeth = teeth;
        this.shine = shine;
        this.wrinkle = wrinkle;
        this.color = color;
    }

    /**
     * Default selection: every option on.
     */
    public Retouch() {
        this.skin = this.eye = this.teeth = this.shine = this.wrinkle = this.color = true;
    }

    public static final Creator<Retouch> CREATOR = new Creator<Retouch>() {
        @Override
        public Retouch createFromParcel(Parcel source) {
            Log.d(TAG, "createFromParcel");
            return new Retouch(source);
        }

        @Override
        public Retouch[] newArray(int size) {
            return new Retouch[size];
        }
    };

    private Retouch(Parcel in) {
        // Example: skin and color true, the rest false, is written as 32 | 1 = 33; reading 33 sets
        // skin because 33 & 32 is 32, and color because 33 & 1 is 1.
        int flags = in.readInt();
        // Shift binds tighter than &, so this is flags & (1 << 5).
        skin = (flags & 1 << 5) != 0;
        eye = (flags & 1 << 4) != 0;
        teeth = (flags & 1 << 3) != 0;
        shine = (flags & 1 << 2) != 0;
        wrinkle = (flags & 1 << 1) != 0;
        color = (flags & 1) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Bits must match the positions the Parcel constructor reads; the flags argument is not
        // used.
        dest.writeInt((skin ? 1 << 5 : 0) |
                (eye ? 1 << 4 : 0) |
                (teeth ? 1 << 3 : 0) |
                (shine ? 1 << 2 : 0) |
                (wrinkle ? 1 << 1 : 0) |
                (color ? 1 : 0));
    }
}

/*
 * Immutable set of six retouch switches plus a portrait-filter flag, with two preset instances, a
 * count of enabled switches and a field-wise OR merge. It is parcelled as a single int bit mask:
 * bits 6 down to 1 hold skin, eye, teeth, shine, wrinkle and color, and bit 0 holds
 * usePortraitFilters.
 */
package to.pho.visagelab.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class Retouch implements Parcelable {
    public static final String TAG = Retouch.class.getSimpleName();

    public static final boolean useSkinColorCorrector = false;
    public static final boolean multiple_faces = true;

    /**
     * DEFAULT goes through the public six-argument constructor, so its portrait flag is false and
     * its sixth value, color, comes from multiple_faces. GLAMOUR turns all six switches off and
     * sets only the portrait flag.
     */
    public static final Retouch DEFAULT = new Retouch(true, true, true, true, true, multiple_faces);
    public static final Retouch GLAMOUR = new Retouch(false, false, false, false, false, false, true);

    public final boolean skin;
    public final boolean eye;
    public final boolean teeth;
    public final boolean shine;
    public final boolean wrinkle;
    public final boolean color;

    public final boolean usePortraitFilters;

    /**
     * Only this private constructor can set usePortraitFilters to true; outside callers go through
     * the public one, which passes false.
     */
    private Retouch(final boolean skin,
             final boolean eye,
             final boolean teeth,
             final boolean shine,
             final boolean wrinkle,
             final boolean color,
             final boolean usePortraitFilters)
    {
        this.skin = skin;
        this.eye = eye;
        this.teeth = teeth;
        this.shine = shine;
        this.wrinkle = wrinkle;
        this.color = color;
        this.usePortraitFilters = usePortraitFilters;
    }

    public Retouch(final boolean skin,
            final boolean eye,
            final boolean teeth,
            final boolean shine,
            final boolean wrinkle,
            final boolean color)
    {
        this(skin, eye, teeth, shine, wrinkle, color, false);
    }

    private Retouch(@NonNull Parcel parcel) {
        // Decodes the mask written by writeToParcel. Example: 65 is 64 + 1, giving skin and
        // usePortraitFilters true and the rest false.
        int bits = parcel.readInt();

        skin = ((bits & 1 << 6) != 0);
        eye = ((bits & 1 << 5) != 0);
        teeth = ((bits & 1 << 4) != 0);
        shine = ((bits & 1 << 3) != 0);
        wrinkle = ((bits & 1 << 2) != 0);
        color = ((bits & 1 << 1) != 0);

        usePortraitFilters = ((bits & 1) != 0);
    }

    /**
     * Counts only the six switches; usePortraitFilters is left out, so GLAMOUR gives 0 and DEFAULT
     * gives 6.
     */
    public int activeItemsCount() {
        int count = 0;

        if (skin) count++;
        if (eye) count++;
        if (teeth) count++;
        if (shine) count++;
        if (wrinkle) count++;
        if (color) count++;

        return count;
    }

    /**
     * A flag is on in the result if it is on in either input. Example: merging DEFAULT with
     * GLAMOUR yields all six switches and the portrait flag set.
     */
    public static Retouch merge(@NonNull final Retouch r1, @NonNull final Retouch r2) {
        return new Retouch((r1.skin || r2.skin), (r1.eye || r2.eye), (r1.teeth || r2.teeth),
                (r1.shine || r2.shine), (r1.wrinkle || r2.wrinkle), (r1.color || r2.color),
                (r1.usePortraitFilters || r2.usePortraitFilters));
    }

    public static final Creator<Retouch> CREATOR = new Creator<Retouch>() {
        @Override
        public Retouch createFromParcel(Parcel in) {
            return new Retouch(in);
        }

        @Override
        public Retouch[] newArray(int size) {
            return new Retouch[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Shift positions must stay in step with the Parcel constructor. Example: DEFAULT encodes
        // as 64 + 32 + 16 + 8 + 4 + 2 = 126, and GLAMOUR as 1.
        int bits = 0;

        bits |= (this.skin ? 1: 0) << 6;
        bits |= (this.eye ? 1: 0) << 5;
        bits |= (this.teeth ? 1: 0) << 4;
        bits |= (this.shine ? 1: 0) << 3;
        bits |= (this.wrinkle ? 1: 0) << 2;
        bits |= (this.color ? 1: 0) << 1;

        bits |= (this.usePortraitFilters ? 1: 0);

        dest.writeInt(bits);
    }
}

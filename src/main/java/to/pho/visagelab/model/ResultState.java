/*
 * Mutable record of a chosen group index, effect index, Retouch setting and Effect. Its public
 * fields start at group 0, effect 0, Retouch.DEFAULT and the none effect, can be overwritten in
 * one step from another instance, and travel through a Parcel.
 */
package to.pho.visagelab.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class ResultState implements Parcelable {
    public int groupPosition = 0;
    public int effectPosition = 0;
    @NonNull
    public Retouch retouchData = Retouch.DEFAULT;
    @NonNull
    public Effect effectData = EffectsArrays.EFFECT_NONE_VALUE;

    public ResultState() {
    }

    /**
     * Copies field by field; the Retouch and Effect references are shared rather than cloned, and
     * both types have only final fields.
     */
    public void set(@NonNull final ResultState resultState) {
        set(resultState.groupPosition, resultState.effectPosition, resultState.retouchData, resultState.effectData);
    }

    public void set(final int groupPosition, final int effectPosition,
                    @NonNull final Retouch retouchData, @NonNull final Effect effectData)
    {
        this.groupPosition = groupPosition;
        this.effectPosition = effectPosition;
        this.retouchData = retouchData;
        this.effectData = effectData;
    }

    /**
     * Reads in the same order writeToParcel writes: two ints, then the Retouch, then the Effect,
     * each nested object using its own class's loader.
     */
    private ResultState(Parcel in) {
        groupPosition = in.readInt();
        effectPosition = in.readInt();
        retouchData = in.readParcelable(Retouch.class.getClassLoader());
        effectData = in.readParcelable(Effect.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupPosition);
        dest.writeInt(effectPosition);
        // Nested parcelables are written with their class name, which readParcelable needs to find
        // the matching CREATOR.
        dest.writeParcelable(retouchData, flags);
        dest.writeParcelable(effectData, flags);
    }

    public static final Creator<ResultState> CREATOR = new Creator<ResultState>() {
        @Override
        public ResultState createFromParcel(final Parcel in) {
            return new ResultState(in);
        }

        @Override
        public ResultState[] newArray(final int size) {
            return new ResultState[size];
        }
    };
}

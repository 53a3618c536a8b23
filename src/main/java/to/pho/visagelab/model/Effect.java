/*
 * Immutable description of one selectable effect: a drawable resource, two string resource ids (a
 * server name and a UI name) and a pro flag. It crosses component boundaries through Parcelable by
 * writing four ints and reading them back in the same order.
 */
package to.pho.visagelab.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class Effect implements Parcelable {
    @DrawableRes
    private final int mDrawableResId;

    @StringRes
    private final int mServerEffectNameResId;

    @StringRes
    private final int mUiEffectNameResId;

    private final boolean mIsProEffect;

    public Effect(@DrawableRes int drawableResId, @StringRes int serverEffectNameResId,
                  @StringRes int uiEffectNameResId, boolean isProEffect)
    {
        mDrawableResId = drawableResId;
        mServerEffectNameResId = serverEffectNameResId;
        mUiEffectNameResId = uiEffectNameResId;
        mIsProEffect = isProEffect;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the pro flag comes back from an
     * int, where any non-zero value means true.
     */
    private Effect(Parcel in) {
        mDrawableResId = in.readInt();
        mServerEffectNameResId = in.readInt();
        mUiEffectNameResId = in.readInt();
        mIsProEffect = in.readInt() != 0;
    }

    /**
     * Compares only the server-name resource id with the shared none entry. Any Effect built with
     * that id counts as none, whatever its drawable or label, and a copy restored from a Parcel
     * still matches because the ids are plain ints.
     */
    public boolean isNone() {
        return mServerEffectNameResId == EffectsArrays.EFFECT_NONE_VALUE.mServerEffectNameResId;
    }

    @DrawableRes
    public int getDrawableResId() {
        return mDrawableResId;
    }

    @StringRes
    public int getServerNameResId() {
        return mServerEffectNameResId;
    }

    @StringRes
    public int getUiNameResId() {
        return mUiEffectNameResId;
    }

    public boolean isPro() {
        return mIsProEffect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the private Parcel constructor; the boolean is stored as 1
        // or 0.
        dest.writeInt(mDrawableResId);
        dest.writeInt(mServerEffectNameResId);
        dest.writeInt(mUiEffectNameResId);
        dest.writeInt(mIsProEffect ? 1 : 0);
    }

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            return new Effect(in);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
}

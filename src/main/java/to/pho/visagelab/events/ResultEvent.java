/*
 * Carries a finished result for one session: the local and remote source image, the remote result
 * and its thumbnail, an optional face rectangle and the full result size. It is Parcelable, so it
 * can be put into an Intent or Bundle under EXTRA and rebuilt through CREATOR. writeToParcel and
 * the Parcel constructor must handle the fields in the same order.
 */
package to.pho.visagelab.events;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import to.pho.visagelab.utils.Utils;

/**
 * Event fired by other components to show results
 */
public class ResultEvent extends BaseEvent implements Parcelable {
    public static final String TAG = Utils.getTag(ResultEvent.class);
    /**
     * Key under which this event is stored in an Intent or Bundle, built from TAG.
     */
    public static final String EXTRA = "extra_" + TAG;

    @NonNull
    public final Uri sourceLocal;
    @NonNull
    public final Uri sourceRemote;
    @NonNull
    public final Uri resultRemote;
    @NonNull
    public final Uri resultThumb;
    @Nullable
    public final Rect faceRect;
    public final int resultFullWidth;
    public final int resultFullHeight;


    public ResultEvent(double sessionId,
                       @NonNull Uri sourceLocal,
                       @NonNull Uri sourceRemote,
                       @NonNull Uri resultRemote,
                       @NonNull Uri resultThumb,
                       @Nullable Rect faceRect,
                       int resultFullWidth,
                       int resultFullHeight) {
        super(sessionId);

        this.sourceLocal = sourceLocal;
        this.sourceRemote = sourceRemote;
        this.resultRemote = resultRemote;
        this.resultThumb = resultThumb;
        this.faceRect = faceRect;

        this.resultFullWidth = resultFullWidth;
        this.resultFullHeight = resultFullHeight;
    }

    /**
     * Reads in exactly the order writeToParcel writes: session id, four Uris, the Rect, then width
     * and height; reordering either side shifts every later field.
     */
    protected ResultEvent(Parcel in) {
        super(in.readDouble());

        sourceLocal = in.readParcelable(Uri.class.getClassLoader());
        sourceRemote = in.readParcelable(Uri.class.getClassLoader());
        resultRemote = in.readParcelable(Uri.class.getClassLoader());
        resultThumb = in.readParcelable(Uri.class.getClassLoader());
        // faceRect may be null, since writeParcelable records a null and readParcelable returns
        // null for it.
        faceRect = in.readParcelable(Rect.class.getClassLoader());
        resultFullWidth = in.readInt();
        resultFullHeight = in.readInt();
    }

    @Override
    public String toString() {
        return "ResultEvent{" +
                "sessionId=" + getSessionId() +
                ", resultRemote=" + resultRemote +
                ", resultThumb=" + resultThumb +
                ", sourceRemote=" + sourceRemote +
                ", sourceLocal=" + sourceLocal +
                ", facePoints=" + faceRect +
                '}';
    }

    public static final Creator<ResultEvent> CREATOR = new Creator<ResultEvent>() {
        @Override
        public ResultEvent createFromParcel(Parcel in) {
            return new ResultEvent(in);
        }

        @Override
        public ResultEvent[] newArray(int size) {
            return new ResultEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The session id goes first because the Parcel constructor must pass it to super before
        // reading anything else.
        parcel.writeDouble(mSessionId);
        parcel.writeParcelable(sourceLocal, i);
        parcel.writeParcelable(sourceRemote, i);
        parcel.writeParcelable(resultRemote, i);
        parcel.writeParcelable(resultThumb, i);
        parcel.writeParcelable(faceRect, i);
        parcel.writeInt(resultFullWidth);
        parcel.writeInt(resultFullHeight);
    }
}

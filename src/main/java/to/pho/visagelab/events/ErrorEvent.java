/*
 * Carries a failure for one session, turning the Throwable into a message string through
 * Oops.getError when built, so the event holds only that text.
 */
package to.pho.visagelab.events;

import android.content.Context;
import android.support.annotation.NonNull;

import to.pho.visagelab.Oops;

public class ErrorEvent extends BaseEvent {
    @NonNull
    public final String error;

    public ErrorEvent(Context context, double sessionId, @NonNull Throwable ex) {
        super(sessionId);

        error = Oops.getError(context, ex);
    }

    @Override
    public String toString() {
        return "ErrorEvent{" +
                "sessionId=" + getSessionId() + " , " +
                "error='" + error + '\'' +
                '}';
    }
}

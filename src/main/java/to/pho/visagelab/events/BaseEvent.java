/*
 * Base for events tied to a session identified by a double id; getNewSessionId draws one from
 * Math.random, retrying while it equals UNDEFINED_SESSION_ID.
 */
package to.pho.visagelab.events;

public abstract class BaseEvent {
    public static final String EXTRA_SESSION_ID = "session_id";
    public static final double UNDEFINED_SESSION_ID = -1f;

    protected final double mSessionId;

    BaseEvent(double sessionId) {
        mSessionId = sessionId;
    }

    public static double getNewSessionId() {
        double result;

        //noinspection StatementWithEmptyBody
        do {
            result = Math.random();
        } while (result == UNDEFINED_SESSION_ID);

        return result;
    }

    public double getSessionId() {
        return mSessionId;
    }

}

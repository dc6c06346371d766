package unnamed;

import android.app.Notification;

/**
 * Notification calls that exist from API 36. The build compiles against SDK 35, so the call is
 * looked up at run time.
 */
public final class Api36Helper {
    private Api36Helper() {
    }

    /** The notification asks not to be promoted to a live update. */
    public static void applyApi36Options(Notification.Builder builder) {
        try {
            Notification.Builder.class.getMethod("setRequestPromotedOngoing", boolean.class).invoke(builder, false);
        } catch (ReflectiveOperationException e) {
            Logger.log("setRequestPromotedOngoing: " + e.getClass().getSimpleName());
        }
    }
}

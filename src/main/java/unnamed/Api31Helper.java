package unnamed;

import android.app.Notification;

/** Notification calls that exist from API 31. */
public final class Api31Helper {
    private Api31Helper() {
    }

    public static void applyAuthenticationRequired(Notification.Action.Builder builder) {
        builder.setAuthenticationRequired(false);
    }

    /** The VPN notification shows at once instead of after the platform's delay. */
    public static void applyForegroundServiceBehavior(Notification.Builder builder) {
        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
}

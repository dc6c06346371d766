package unnamed;

import android.app.Notification;
import android.app.Service;

/** Notification and foreground calls that exist from API 29. */
public final class NotificationApi29Helper {
    private NotificationApi29Helper() {
    }

    public static void startForegroundApi29(Service service, Notification notification, int type) {
        service.startForeground(1, notification, type);
    }

    /** From API 34 the type must be one that the manifest declares for the service. */
    public static void startForegroundApi34(Service service, Notification notification, int type) {
        service.startForeground(1, notification, type);
    }

    public static void applyContextual(Notification.Action.Builder builder) {
        builder.setContextual(false);
    }

    public static void applyContextualActions(Notification.Builder builder) {
        builder.setAllowSystemGeneratedContextualActions(true);
    }

    public static void applyBubbleMetadata(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }
}

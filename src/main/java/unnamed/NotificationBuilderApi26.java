/*
 * Wraps Notification calls from API 26. newBuilder makes sure the "vpn" channel exists before it
 * returns a builder on that channel. Each apply method sets one builder option to a fixed neutral
 * value.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

/** Notification calls that exist from API 26. */
public final class NotificationBuilderApi26 {
    private NotificationBuilderApi26() {
    }

    /** A builder on the "vpn" channel, which is created when it is missing. */
    public static Notification.Builder newBuilder(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // From API 26 a notification shows only on an existing channel. The check creates the
        // channel once instead of on every call.
        if (manager.getNotificationChannel("vpn") == null) {
            // IMPORTANCE_LOW lets the ongoing VPN notification show without sound.
            manager.createNotificationChannel(new NotificationChannel("vpn", "VPN", NotificationManager.IMPORTANCE_LOW));
        }
        return new Notification.Builder(context, "vpn");
    }

    public static Icon createAdaptiveIcon(Bitmap bitmap) {
        return Icon.createWithAdaptiveBitmap(bitmap);
    }

    public static void applyBadgeIconType(Notification.Builder builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void applySettingsText(Notification.Builder builder) {
        builder.setSettingsText(null);
    }

    public static void applyShortcutId(Notification.Builder builder) {
        builder.setShortcutId(null);
    }

    public static void applyTimeout(Notification.Builder builder) {
        // A timeout of 0 means the notification is never cancelled automatically.
        builder.setTimeoutAfter(0);
    }

    public static void applyGroupAlertBehavior(Notification.Builder builder) {
        // GROUP_ALERT_ALL lets both the group summary and its children alert.
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }
}

/*
 * Holds the fields of the notification's disconnect action: a fixed label, no icon and an empty
 * extras bundle. The PendingIntent passed in is the only part that varies.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

/** The notification's disconnect action: a word and no icon. */
public final class NotificationAction {
    public final IconCompat icon = null;
    public final CharSequence title = "Отключить";
    public final PendingIntent actionIntent;
    public final Bundle extras = new Bundle();
    public final boolean allowGeneratedReplies = true;
    public final boolean showsUserInterface = true;

    public NotificationAction(PendingIntent actionIntent) {
        this.actionIntent = actionIntent;
    }
}

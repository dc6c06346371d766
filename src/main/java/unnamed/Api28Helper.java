/*
 * Wraps two platform calls that exist from API 28. The icon is taken as Object and cast to Icon,
 * so a non-Icon argument throws ClassCastException.
 */
package unnamed;

import android.app.Notification;
import android.graphics.drawable.Icon;

/** Calls that exist from API 28. */
public final class Api28Helper {
    private Api28Helper() {
    }

    public static String getResPackage(Object icon) {
        return ((Icon) icon).getResPackage();
    }

    /**
     * SEMANTIC_ACTION_NONE tells the system the action carries no special meaning.
     */
    public static void applySemanticAction(Notification.Action.Builder builder) {
        builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
    }
}

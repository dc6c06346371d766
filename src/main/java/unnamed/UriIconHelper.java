package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;

/** Icon calls that exist from API 30. */
public final class UriIconHelper {
    private UriIconHelper() {
    }

    public static Icon createFromUri(Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }
}

package unnamed;

import android.net.VpnService;

/** VpnService.Builder calls that exist from API 29. */
public final class Api29Helper {
    private Api29Helper() {
    }

    /** The tunnel is not metered, so apps using it are not limited as on mobile data. */
    public static void applyBuilderDefaults(VpnService.Builder builder) {
        builder.setMetered(false);
    }
}

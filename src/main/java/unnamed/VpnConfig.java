package unnamed;

import java.util.List;
import java.util.Set;

/** The saved connection settings: which apps use the tunnel, and the core settings. */
public final class VpnConfig {
    /** "only" tunnels just the packages, "except" keeps them out, any other mode tunnels every app. */
    public final String mode;
    public final List<String> packages;
    /** Keeps the apps that AllowedPackageFilter matches outside the tunnel. */
    public final boolean useFilter;
    /** Packages that stay inside the tunnel although the filter matches them. */
    public final Set<String> filterOverrides;
    /** A JSON object whose keys replace the same keys of the server's core config. */
    public final String coreSettings;

    public VpnConfig(String mode, List<String> packages, boolean useFilter, Set<String> filterOverrides, String coreSettings) {
        this.mode = mode;
        this.packages = packages;
        this.useFilter = useFilter;
        this.filterOverrides = filterOverrides;
        this.coreSettings = coreSettings;
    }
}

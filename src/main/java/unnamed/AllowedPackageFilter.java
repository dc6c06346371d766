package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Apps that refuse to work through a VPN (banks and state services) and so stay outside the
 * tunnel while the filter is on.
 */
public final class AllowedPackageFilter {
    public static final Set<String> EMPTY = Collections.emptySet();

    private static final Pattern[] PATTERNS = {
            Pattern.compile("ru\\.sberbankmobile(\\..+)?"),
            Pattern.compile("ru\\.vtb24\\..+"),
            Pattern.compile("ru\\.alfabank\\..+"),
            Pattern.compile("com\\.idamob\\.tinkoff\\..+"),
            Pattern.compile("ru\\.rostel(\\..+)?"),
            Pattern.compile("ru\\.gosuslugi(\\..+)?"),
    };

    private AllowedPackageFilter() {
    }

    public static boolean matches(String packageName) {
        for (Pattern pattern : PATTERNS) {
            if (pattern.matcher(packageName).matches()) {
                return true;
            }
        }
        return false;
    }
}

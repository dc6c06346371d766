package unnamed;

import java.util.Collections;
import java.util.Set;

public final class ListUtils {
    private ListUtils() {
    }

    /** The elements without duplicates, in their first order. */
    public static Set toSet(Iterable elements) {
        return SetUtils.plusAll(Collections.emptySet(), elements);
    }
}

package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ListUtils {
    private ListUtils() {
    }

    /** The elements without duplicates, in their first order. */
    public static Set toSet(Iterable elements) {
        Set result = new LinkedHashSet();
        for (Object element : elements) {
            result.add(element);
        }
        return result;
    }
}

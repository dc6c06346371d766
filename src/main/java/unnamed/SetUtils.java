/*
 * Every call copies the given set into a new LinkedHashSet and changes only the copy, so the
 * argument stays untouched. Order follows the source set first and then any added elements.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Set arithmetic for the app split. Each call returns a new set in insertion order. */
public final class SetUtils {
    private SetUtils() {
    }

    public static Set plus(Set set, Object element) {
        return plusAll(set, Collections.singleton(element));
    }

    public static Set plusAll(Set set, Iterable elements) {
        // An element that is already present keeps its first position. For example, {a, b} plus a
        // stays {a, b}.
        Set result = new LinkedHashSet(set);
        for (Object element : elements) {
            result.add(element);
        }
        return result;
    }

    public static Set minus(Set set, Object element) {
        return minusAll(set, Collections.singleton(element));
    }

    public static Set minusAll(Set set, Iterable elements) {
        Set result = new LinkedHashSet(set);
        for (Object element : elements) {
            // Removing an element that is not in the set is ignored.
            result.remove(element);
        }
        return result;
    }
}

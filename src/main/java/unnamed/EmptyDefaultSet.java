package unnamed;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/** The set of no filter overrides, used while the filter is off. */
public final class EmptyDefaultSet extends AbstractSet {
    public static final EmptyDefaultSet INSTANCE = new EmptyDefaultSet();

    private EmptyDefaultSet() {
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}

/*
 * Holds distinct elements in insertion order in two parallel arrays, where hashes[i] is the hash
 * of array[i] for each index below size. Add checks every stored element before appending, so each
 * add costs time in proportion to size.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A set kept in two parallel arrays, the element hashes and the elements. It drops duplicates and
 * keeps the order in which the elements were added.
 */
public final class CompactArraySet extends AbstractSet {
    /**
     * Both arrays start as the shared empty arrays. The first add replaces them through copyOf,
     * because size equals length at zero, so the shared arrays are never written.
     */
    public int[] hashes = ObjectUtils.EMPTY_INTS;
    public Object[] array = ObjectUtils.EMPTY_OBJECTS;
    private int size;

    @Override
    public boolean add(Object element) {
        // A null element is given hash 0, so null can be stored once like any other value.
        int hash = element == null ? 0 : element.hashCode();
        for (int i = 0; i < size; i++) {
            // Comparing the cached hash first skips most equals calls on a mismatch.
            if (hashes[i] == hash && ObjectUtils.areEqual(array[i], element)) {
                return false;
            }
        }
        if (size == array.length) {
            // Capacity grows 0 to 4, then 4 to 8, 8 to 16.
            int capacity = Math.max(4, size * 2);
            hashes = Arrays.copyOf(hashes, capacity);
            array = Arrays.copyOf(array, capacity);
        }
        hashes[size] = hash;
        array[size] = element;
        size++;
        return true;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private int next;

            @Override
            public boolean hasNext() {
                // The iterator reads size live and has no remove.
                return next < size;
            }

            @Override
            public Object next() {
                if (next >= size) {
                    throw new NoSuchElementException();
                }
                return array[next++];
            }
        };
    }

    @Override
    public int size() {
        return size;
    }
}

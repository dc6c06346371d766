package unnamed;

import java.util.Collection;

public final class CollectionMapper {
    private CollectionMapper() {
    }

    /** The size of a collection, or the given default for an iterable of unknown size. */
    public static int sizeOrDefault(Iterable iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : defaultSize;
    }
}

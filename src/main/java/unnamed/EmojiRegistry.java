package unnamed;

public final class EmojiRegistry {
    public static final EmojiFilter DEFAULT_FILTER = new EmojiFilter() {
    };

    private EmojiRegistry() {
    }
}

package unnamed;

/** The emoji filter that buildNotification takes from EmojiRegistry before it strips emoji itself. */
public interface EmojiFilter {
}

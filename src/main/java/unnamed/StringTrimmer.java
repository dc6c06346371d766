/*
 * Removes leading and trailing whitespace, as Character.isWhitespace defines it, and returns a
 * subSequence of the input.
 */
package unnamed;

public final class StringTrimmer {
    private StringTrimmer() {
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        // The end > start bound stops this loop on all-whitespace text. For example, "  " gives
        // start 2 and end 2, which is an empty sequence.
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }
}

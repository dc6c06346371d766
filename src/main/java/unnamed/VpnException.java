package unnamed;

/** A connect failure whose message is shown to the user as the error status. */
public class VpnException extends Exception {
    public VpnException(String message) {
        super(message);
    }
}

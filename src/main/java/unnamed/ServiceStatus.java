package unnamed;

/** What the service publishes: its state, the server, when, why it failed and which process. */
public final class ServiceStatus {
    public final String state;
    public final int serverIndex;
    public final String serverName;
    public final long time;
    public final String error;
    public final int pid;
    /** Asks a restart to resume even when the saved state is not "on". */
    public final boolean keepConnected;

    public ServiceStatus(String state, int serverIndex, String serverName, long time, String error, int pid, boolean keepConnected) {
        this.state = state;
        this.serverIndex = serverIndex;
        this.serverName = serverName;
        this.time = time;
        this.error = error;
        this.pid = pid;
        this.keepConnected = keepConnected;
    }

    /**
     * Default-argument form. Bit 64 of the mask stands for keepConnected, which this form takes no
     * value for, so it always has its default, false.
     */
    public ServiceStatus(String state, int serverIndex, String serverName, long time, String error, int pid, int mask) {
        this(state, serverIndex, serverName, time, error, pid, false);
    }
}

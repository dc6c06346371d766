/*
 * Stand-in for the Go proxy core (libv2ray), which no registry serves. It does not proxy traffic:
 * it takes the config and the tunnel's descriptor, rejects a config that is not valid JSON, says
 * whether it runs, and calls its stop callback whenever it stops.
 */
package libv2ray;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreController {
    private final Runnable onStop;
    private volatile boolean running;
    private volatile int tunFd = -1;

    public CoreController(Runnable onStop) {
        this.onStop = onStop;
    }

    public void startLoop(String config, int tunFd) throws JSONException {
        new JSONObject(config);
        this.tunFd = tunFd;
        running = true;
    }

    public void stopLoop() {
        if (running) {
            running = false;
            onStop.run();
        }
    }

    public boolean getIsRunning() {
        return running;
    }

    /** The tunnel descriptor that the core runs on. */
    public int getTunFd() {
        return tunFd;
    }
}

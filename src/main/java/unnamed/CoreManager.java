package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import libv2ray.CoreController;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs the proxy core and publishes the service's status. STATUS_BUS saves each status and
 * broadcasts it to the app; CORE starts and stops the core through controller.
 */
public final class CoreManager {
    public static final CoreManager STATUS_BUS = new CoreManager();
    public static final CoreManager CORE = new CoreManager();
    /** Broadcast, to this app only, with each published status. */
    public static final String ACTION_STATUS = "com.elnelor.vpn.STATUS";

    public static volatile CoreController controller;
    /** Told when the core stops without being asked to. */
    public static volatile ServiceStopListener stopListener;

    private VpnService service;
    private volatile boolean stopRequested;

    private CoreManager() {
    }

    /** Saves the status where loadStatus finds it, then broadcasts it to this app's package. */
    public void publish(Context context, ServiceStatus status, boolean auto) {
        context.getSharedPreferences("status", Context.MODE_PRIVATE).edit()
                .putString("state", status.state)
                .putInt("serverIndex", status.serverIndex)
                .putString("serverName", status.serverName)
                .putLong("time", status.time)
                .putString("error", status.error)
                .putInt("pid", status.pid)
                .putBoolean("keepConnected", status.keepConnected)
                .commit();
        context.sendBroadcast(new Intent(ACTION_STATUS).setPackage(context.getPackageName()).putExtra("auto", auto));
    }

    /** The last published status; a fresh install is "off" with no server. */
    public static ServiceStatus loadStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("status", Context.MODE_PRIVATE);
        return new ServiceStatus(prefs.getString("state", "off"), prefs.getInt("serverIndex", -1),
                prefs.getString("serverName", ""), prefs.getLong("time", 0L), prefs.getString("error", null),
                prefs.getInt("pid", 0), prefs.getBoolean("keepConnected", false));
    }

    /** The saved app split and core settings from the "grana" preferences. */
    public static VpnConfig loadVpnConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("grana", Context.MODE_MULTI_PROCESS);
        List<String> packages = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(prefs.getString("packages", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                packages.add(saved.getString(i));
            }
        } catch (JSONException e) {
            Logger.log("Список программ не прочитан");
        }
        return new VpnConfig(prefs.getString("mode", "all"), packages, prefs.getBoolean("useFilter", false),
                new HashSet<>(prefs.getStringSet("filterOverrides", new HashSet<>())), prefs.getString("coreSettings", "{}"));
    }

    /** Writes the core config to config.json in the app's private files. */
    public static void saveConfig(Context context, String config) {
        try {
            Files.write(new File(context.getFilesDir(), "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The service whose tunnel the core runs on. */
    public void attach(VpnService service) {
        this.service = service;
    }

    public void stopCore() {
        CoreController running = controller;
        if (running != null && running.getIsRunning()) {
            stopRequested = true;
            running.stopLoop();
        }
    }

    /**
     * Starts a new core on the tunnel's descriptor; the config must be valid for it. The caller
     * has stopped the old core first, as connect does.
     */
    public void startCore(int fd, String config) throws Exception {
        if (service == null) {
            throw new IllegalStateException("core is not attached to the service");
        }
        stopRequested = false;
        CoreController started = new CoreController(this::onCoreStopped);
        controller = started;
        started.startLoop(config, fd);
    }

    private void onCoreStopped() {
        ServiceStopListener listener = stopListener;
        if (!stopRequested && listener != null) {
            listener.onCoreStopped();
        }
    }
}

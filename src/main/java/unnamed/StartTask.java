package unnamed;

import android.content.Intent;

import com.elnelor.vpn.GranaVpnService;

/** The resume after a restart by the system or the always-on VPN: connects to the last server by name. */
public final class StartTask implements Runnable {
    private final GranaVpnService service;
    private final String lastServer;
    private final Intent intent;
    /** Which start queued the task; the service queues a restart as 1. */
    public final int kind;

    public StartTask(GranaVpnService service, String lastServer, Intent intent, int kind) {
        this.service = service;
        this.lastServer = lastServer;
        this.intent = intent;
        this.kind = kind;
    }

    @Override
    public void run() {
        String reason = intent != null ? "постоянный VPN" : "перезапуск системой";
        GranaVpnService.connectDefault(service, -1, lastServer, reason, null, 8);
    }
}

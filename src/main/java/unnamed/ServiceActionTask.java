package unnamed;

import com.elnelor.vpn.GranaVpnService;

/** Ends the connection: kind 0 after onRevoke, 1 for DISCONNECT, 2 when a restart has nothing to resume. */
public final class ServiceActionTask implements Runnable {
    private final GranaVpnService service;
    private final int kind;

    public ServiceActionTask(GranaVpnService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        service.stopTunnel(null, kind != 2);
    }
}

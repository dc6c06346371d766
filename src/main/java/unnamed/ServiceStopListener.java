package unnamed;

import com.elnelor.vpn.GranaVpnService;

/** Installed in CoreManager by the service: a core that stops by itself ends the connection with an error. */
public final class ServiceStopListener {
    /** Which stop this listens for; the service registers 1, the stop of its core. */
    public final int kind;
    private final GranaVpnService service;

    public ServiceStopListener(int kind, GranaVpnService service) {
        this.kind = kind;
        this.service = service;
    }

    public void onCoreStopped() {
        if (!service.executor.isShutdown()) {
            service.executor.execute(() -> service.stopTunnel("Ядро VPN остановилось", true));
        }
    }
}

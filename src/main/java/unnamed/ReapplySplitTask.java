package unnamed;

import com.elnelor.vpn.GranaVpnService;

/** REAPPLY_SPLIT: reconnects the current server with the saved config, or stops an idle service. */
public final class ReapplySplitTask implements Runnable {
    private final GranaVpnService service;
    private final int startId;

    public ReapplySplitTask(GranaVpnService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    @Override
    public void run() {
        if (ObjectUtils.areEqual(service.state, "on")) {
            service.connect(service.serverIndex, service.serverName, "изменились настройки программ",
                    CoreManager.loadVpnConfig(service), null);
        } else {
            service.stopSelf(startId);
        }
    }
}

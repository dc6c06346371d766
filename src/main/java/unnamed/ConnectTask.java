package unnamed;

import com.elnelor.vpn.GranaVpnService;

/** A CONNECT request: connects with the saved config and a freshly built app map. */
public final class ConnectTask implements Runnable {
    private final GranaVpnService service;
    private final int index;
    private final String name;
    /** Which request queued the task; the service queues CONNECT as 2. */
    public final int kind;

    public ConnectTask(GranaVpnService service, int index, String name, int kind) {
        this.service = service;
        this.index = index;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public void run() {
        GranaVpnService.connectDefault(service, index, name, "запрос пользователя", null, 8);
    }
}

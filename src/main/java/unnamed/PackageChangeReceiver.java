package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.elnelor.vpn.GranaVpnService;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * On a package added or removed, schedules refreshAppList, replacing a pending one, so that
 * reconnects stay 60 seconds apart counted from the service's lastChangeTime.
 */
public final class PackageChangeReceiver extends BroadcastReceiver {
    private final GranaVpnService service;

    public PackageChangeReceiver(GranaVpnService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (service.executor.isShutdown()) {
            return;
        }
        Future pending = service.reconnectFuture;
        if (pending != null) {
            pending.cancel(false);
        }
        long delay = Math.max(0L, service.lastChangeTime + 60_000L - SystemClock.elapsedRealtime());
        service.reconnectFuture = service.executor.schedule(service::refreshAppList, delay, TimeUnit.MILLISECONDS);
    }
}

/*
 * Stand-in for the tun device under Robolectric, the app's host in tests and in the start command
 * (registered in src/test/resources/robolectric.properties). The JVM can't parse addresses as
 * Android does and has no tun device, so this Robolectric shadow of VpnService.Builder keeps the
 * addresses, routes, DNS servers and allowed and disallowed apps, throws NameNotFoundException for
 * an app that is not installed, as the platform does, and establishes a real descriptor, on a
 * temporary file.
 */
package vpnhost;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** The builder whose tunnel was established last. */
    public static volatile ShadowVpnServiceBuilder lastEstablished;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> allowed = new ArrayList<>();
    public final List<String> disallowed = new ArrayList<>();

    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        return addApplication(packageName, allowed, disallowed);
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        return addApplication(packageName, disallowed, allowed);
    }

    /** An app goes on one list only while the other is empty, and only when it is installed. */
    private VpnService.Builder addApplication(String packageName, List<String> list, List<String> other)
            throws PackageManager.NameNotFoundException {
        if (!other.isEmpty()) {
            throw new UnsupportedOperationException("allowed and disallowed applications can't be mixed");
        }
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        list.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        try {
            File device = File.createTempFile("tun", null);
            device.deleteOnExit();
            lastEstablished = this;
            return ParcelFileDescriptor.open(device, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

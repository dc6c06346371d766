/*
 * Drives GranaVpnService under Robolectric through its start commands, revoke, package broadcasts
 * and core stop, then checks the status it saves, the tunnel it builds and whether it stops
 * itself. Before each test a fresh service is created with the VPN grant in place and two servers,
 * A (vless) and B (trojan), saved to servers.json. The helpers call onStartCommand directly and
 * then drain, so queued executor work and main-looper callbacks finish before any assertion. The
 * core and the status are read through CoreManager's static state, and the last built tunnel
 * through ShadowVpnServiceBuilder.lastEstablished.
 */
package com.elnelor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Binder;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.CoreManager;
import unnamed.ServiceStatus;
import unnamed.VpnConfig;
import vpnhost.ShadowVpnServiceBuilder;

@RunWith(RobolectricTestRunner.class)
public class GranaVpnServiceTest {
    /**
     * Index 0 is named A and index 1 is named B by their remarks; the distinct protocols let a
     * test see which server's outbound reached config.json.
     */
    static final String SERVERS = "[{\"remarks\":\"A\",\"outbounds\":[{\"protocol\":\"vless\"}]},"
            + "{\"remarks\":\"B\",\"outbounds\":[{\"protocol\":\"trojan\"}]}]";

    private ServiceController<GranaVpnService> controller;
    private GranaVpnService service;

    @Before
    public void setUp() throws Exception {
        // create() runs onCreate only; no start command arrives until a test sends one.
        controller = Robolectric.buildService(GranaVpnService.class).create();
        service = controller.get();
        // A null prepare result means VpnService.prepare reports the grant as given; the setting
        // is static, so it is reset here after a test that sets an Intent to simulate a missing
        // grant.
        ShadowVpnService.setPrepareResult(null);
        saveServers(SERVERS);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void saveServers(String json) throws Exception {
        // This is the list the service reads on connect; tests overwrite or delete it to reach the
        // error paths.
        Files.write(new File(service.getFilesDir(), "servers.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The fixed startId 7 is what a later stopSelf check expects, and the returned value lets a
     * test check 1 (START_STICKY) or 2 (START_NOT_STICKY).
     */
    private int start(Intent intent) throws Exception {
        int result = service.onStartCommand(intent, 0, 7);
        drain();
        return result;
    }

    private void drain() throws Exception {
        // An empty task's Future completes only after the tasks queued ahead of it, as long as the
        // executor runs them one at a time in order.
        service.executor.submit(() -> { }).get();
        // Idling the main looper runs whatever the executor posted back, such as status updates
        // and stopSelf.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent action(String action) {
        return new Intent(service, GranaVpnService.class).setAction(action);
    }

    /**
     * Both extras go in; the name takes priority over the index, as
     * theNameWinsOverTheIndexAndAMissingNameKeepsIt checks.
     */
    private void connect(int index, String name) throws Exception {
        start(action("com.elnelor.vpn.CONNECT").putExtra("index", index).putExtra("name", name));
    }

    private void install(String... packages) {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // The uid comes from the name length, so "org.alpha" (9 characters) gets 10009;
            // packages of equal length share a uid.
            info.applicationInfo.uid = 10_000 + pkg.length();
            // Only installed packages pass ShadowVpnServiceBuilder, which throws
            // NameNotFoundException for any other package.
            shadowOf(service.getPackageManager()).installPackage(info);
        }
    }

    private void saveSplit(String mode, String packages) {
        // Mode 4 is Context.MODE_MULTI_PROCESS. commit() writes synchronously, so the next start
        // command sees the new split mode ("only", "except" or "all") and the JSON array of
        // packages.
        service.getSharedPreferences("grana", 4).edit().putString("mode", mode).putString("packages", packages).commit();
    }

    private static void assertStatus(GranaVpnService service, String state, String error) {
        ServiceStatus status = CoreManager.loadStatus(service);
        assertEquals(state, status.state);
        assertEquals(error, status.error);
    }

    /**
     * The saved core settings and the chosen server's outbound must both end up in config.json,
     * and the core must run on the tunnel's own descriptor.
     */
    @Test
    public void connectRunsTheCoreOnTheTunnelWithTheSavedConfig() throws Exception {
        service.getSharedPreferences("grana", 4).edit().putString("coreSettings", "{\"log\":{\"loglevel\":\"warning\"}}").commit();
        connect(0, "A");

        assertStatus(service, "on", null);
        assertEquals("A", CoreManager.loadStatus(service).serverName);
        assertTrue(CoreManager.controller.getIsRunning());
        assertEquals(service.tunnel.getFd(), CoreManager.controller.getTunFd());
        String saved = new String(Files.readAllBytes(new File(service.getFilesDir(), "config.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("vless") && saved.contains("warning"));
    }

    @Test
    public void theNameWinsOverTheIndexAndAMissingNameKeepsIt() throws Exception {
        // Name B outranks index 0, so the service connects to the entry at index 1.
        connect(0, "B");
        assertEquals(1, service.serverIndex);
        assertTrue(CoreManager.controller.getIsRunning());

        // C is not in the list; the index and name still end as 1 and B.
        connect(1, "C");
        assertEquals(1, service.serverIndex);
        assertEquals("B", service.serverName);
    }

    /**
     * Each step adds one cause of failure after undoing the previous one: an unknown name with
     * index -1, no saved list, a server without outbounds, a missing VPN grant, and "only" mode
     * listing just an uninstalled app. Each ends in the error state with its own message, and the
     * last leaves no tunnel.
     */
    @Test
    public void failedConnectsEndInErrorWithTheirMessage() throws Exception {
        connect(-1, "C");
        assertStatus(service, "error", "Сервер не найден в списке. Обновите список серверов.");

        new File(service.getFilesDir(), "servers.json").delete();
        connect(0, "A");
        assertStatus(service, "error", "Нет сохранённого списка серверов. Откройте приложение и обновите список.");

        saveServers("[{\"remarks\":\"A\"}]");
        connect(0, "A");
        assertStatus(service, "error", "Не удалось подключиться. Обнови список серверов.");

        saveServers(SERVERS);
        ShadowVpnService.setPrepareResult(new Intent());
        connect(0, "A");
        assertStatus(service, "error", "Нет разрешения на VPN. Откройте приложение и нажмите «Подключить».");

        ShadowVpnService.setPrepareResult(null);
        saveSplit("only", "[\"org.absent\"]");
        connect(0, "A");
        assertStatus(service, "error", "Выбери хотя бы одну установленную программу для VPN");
        assertNull(service.tunnel);
    }

    @Test
    public void appsForConfigFollowModeFilterAndOverrides() {
        String own = service.getPackageName();
        install("org.alpha", "ru.sberbankmobile", "ru.vtb24.mobilebanking", "ru.oneme.app");
        HashSet<String> overrides = new HashSet<>(Collections.singleton("ru.vtb24.mobilebanking"));
        // The list mixes installed apps, the service's own package and an uninstalled org.absent;
        // the override ru.vtb24.mobilebanking is installed but not listed.
        List<String> packages = Arrays.asList("org.alpha", "ru.sberbankmobile", own, "ru.oneme.app", "org.absent");

        // In "only" mode with the flag true, the listed org.alpha stays and the unlisted override
        // is added. The service's own package, ru.sberbankmobile, ru.oneme.app and the uninstalled
        // package are dropped.
        assertEquals(new HashSet<>(Arrays.asList("org.alpha", "ru.vtb24.mobilebanking")),
                service.getAppsForConfig(new VpnConfig("only", packages, true, overrides, "{}")).keySet());
        // In "except" mode every installed listed package is kept, the service's own package
        // included; the override is not added, and org.absent is dropped.
        assertEquals(new HashSet<>(Arrays.asList("org.alpha", "ru.sberbankmobile", own, "ru.oneme.app")),
                service.getAppsForConfig(new VpnConfig("except", packages, true, overrides, "{}")).keySet());
        // In "all" mode with the flag false, only the service's own package and ru.oneme.app
        // remain.
        assertEquals(new HashSet<>(Arrays.asList(own, "ru.oneme.app")),
                service.getAppsForConfig(new VpnConfig("all", packages, false, overrides, "{}")).keySet());
    }

    @Test
    public void notificationShowsTheCleanNameAndADisconnectAction() {
        // Doubled spaces, the star and the trailing space must collapse to "Fast Node".
        Notification notification = service.buildNotification("Fast  ⭐  Node ", true);

        assertEquals("Fast Node", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("GRANA VPN · подключено", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, notification.actions.length);
        assertEquals("Отключить", notification.actions[0].title.toString());
        // The action's PendingIntent must hold an explicit DISCONNECT intent for this service, so
        // that a tap arrives as a start command.
        Intent sent = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("com.elnelor.vpn.DISCONNECT", sent.getAction());
        assertEquals(GranaVpnService.class.getName(), sent.getComponent().getClassName());
    }

    @Test
    public void theNotificationsDisconnectEndsInOff() throws Exception {
        connect(0, "A");
        Notification notification = service.buildNotification("A", true);

        // The exact intent from the notification action is replayed as a start command.
        start(shadowOf(notification.actions[0].actionIntent).getSavedIntent());

        assertStatus(service, "off", null);
        assertFalse(CoreManager.controller.getIsRunning());
        assertNull(service.tunnel);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aDisconnectStopsWithItsOwnStartIdSoAQueuedConnectStillRuns() throws Exception {
        connect(0, "A");
        CountDownLatch gate = new CountDownLatch(1);
        // This task holds the executor, so the disconnect and connect below are both queued before
        // either runs.
        service.executor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
        });
        // The startIds 8 and 9 make the disconnect's stopSelf(8) stale once start 9 has been
        // delivered.
        service.onStartCommand(action("com.elnelor.vpn.DISCONNECT"), 0, 8);
        service.onStartCommand(action("com.elnelor.vpn.CONNECT").putExtra("name", "B"), 0, 9);
        gate.countDown();
        drain();

        // The disconnect stops with its own startId, which a later start makes stale for the system.
        assertEquals(8, shadowOf(service).getStopSelfId());
        assertStatus(service, "on", null);
        assertEquals("B", service.serverName);
    }

    @Test
    public void revokeEndsInOff() throws Exception {
        connect(0, "A");

        service.onRevoke();
        drain();

        assertStatus(service, "off", null);
        assertFalse(CoreManager.controller.getIsRunning());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * start(null) is how the system restarts a sticky service. With nothing saved as on, it
     * returns 2 and stops itself; after an "on" status for index 1, B, it returns 1 and reconnects
     * to that index.
     */
    @Test
    public void aRestartResumesOnlyWhatWasOn() throws Exception {
        assertEquals(2, start(null));
        assertStatus(service, "off", null);
        assertTrue(shadowOf(service).isStoppedBySelf());

        CoreManager.STATUS_BUS.publish(service, new ServiceStatus("on", 1, "B", 0L, null, 0, 64), false);
        assertEquals(1, start(null));
        assertStatus(service, "on", null);
        assertEquals(1, service.serverIndex);
    }

    @Test
    public void reapplySplitReconnectsWithTheSavedModeOrStops() throws Exception {
        // With no connection, REAPPLY_SPLIT returns 1 and stops itself with its own startId, 7.
        assertEquals(1, start(action("com.elnelor.vpn.REAPPLY_SPLIT")));
        assertEquals(7, shadowOf(service).getStopSelfId());

        install("org.alpha");
        connect(0, "A");
        // Under the default split, org.alpha is not among the applied apps.
        assertFalse(service.appliedApps.containsKey("org.alpha"));

        saveSplit("except", "[\"org.alpha\"]");
        // Reapplying rebuilds the tunnel with the saved "except" list, so org.alpha becomes
        // disallowed while the status stays on.
        start(action("com.elnelor.vpn.REAPPLY_SPLIT"));

        assertTrue(service.appliedApps.containsKey("org.alpha"));
        assertTrue(ShadowVpnServiceBuilder.lastEstablished.disallowed.contains("org.alpha"));
        assertStatus(service, "on", null);
    }

    @Test
    public void anAddedPackageReconnectsOnlyWhenTheAppsChange() throws Exception {
        saveSplit("except", "[\"org.alpha\"]");
        // org.alpha is not yet installed; unlike "only" mode, "except" mode still connects.
        connect(0, "A");
        ShadowVpnServiceBuilder first = ShadowVpnServiceBuilder.lastEstablished;

        // org.beta is not in the split list, so no new tunnel is built.
        packageAdded("org.beta");
        assertSame(first, ShadowVpnServiceBuilder.lastEstablished);

        install("org.alpha");
        // Once the listed org.alpha is installed and reported, the tunnel is rebuilt with it and
        // the core keeps running.
        packageAdded("org.alpha");
        assertNotSame(first, ShadowVpnServiceBuilder.lastEstablished);
        assertTrue(service.appliedApps.containsKey("org.alpha"));
        assertTrue(CoreManager.controller.getIsRunning());
    }

    private void packageAdded(String pkg) throws Exception {
        // The broadcast is delivered only when the main looper idles. Waiting on reconnectFuture
        // and then draining makes the tunnel check see the outcome of the service's reconnect
        // decision.
        service.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        service.reconnectFuture.get();
        drain();
    }

    @Test
    public void theCoreStoppingByItselfEndsInError() throws Exception {
        connect(0, "A");

        // stopLoop runs the core's stop callback, just as a stop from the core's own side would.
        CoreManager.controller.stopLoop();
        drain();

        assertStatus(service, "error", "Ядро VPN остановилось");
        assertNull(service.tunnel);
    }

    @Test
    public void onlyTheVpnServiceActionGetsThePlatformBinder() {
        // The VpnService.SERVICE_INTERFACE action must get a binder of some class other than plain
        // Binder, while any other action gets exactly Binder.
        assertNotSame(Binder.class, service.onBind(new Intent(VpnService.SERVICE_INTERFACE)).getClass());
        assertSame(Binder.class, service.onBind(new Intent("other")).getClass());
    }
}

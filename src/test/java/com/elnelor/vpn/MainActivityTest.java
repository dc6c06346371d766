/*
 * Runs the user's path from MainActivity to GranaVpnService under Robolectric: the activity lists
 * the saved servers, a tap asks for the VPN grant, and the granted result starts the service with
 * a connect intent. Robolectric records that intent rather than running it, so the test builds the
 * service from it, drains its executor and the main looper, then reads the activity's status line.
 */
package com.elnelor.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/** Also the app's start command in its host (see README): it prints the status that comes back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void tappingAServerAfterTheGrantConnectsToIt() throws Exception {
        ActivityController<MainActivity> activityController = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = activityController.get();
        // The list is written before setup so that onCreate already finds both servers.
        Files.write(new File(activity.getFilesDir(), "servers.json").toPath(),
                GranaVpnServiceTest.SERVERS.getBytes(StandardCharsets.UTF_8));
        activityController.setup();
        // The layout is located by position: child 0 is the status TextView and child 1 the server
        // ListView.
        LinearLayout screen = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListView servers = (ListView) screen.getChildAt(1);
        assertEquals("B", servers.getAdapter().getItem(1));

        // Position 1 is server B.
        servers.performItemClick(null, 1, 1);
        Intent grant = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clearing the prepare result makes the service see the grant as given once the result
        // arrives.
        ShadowVpnService.setPrepareResult(null);
        // Delivering RESULT_OK to the grant request makes the activity start the service with the
        // connect intent.
        shadowOf(activity).receiveResult(grant, Activity.RESULT_OK, null);
        Intent connect = shadowOf(activity).getNextStartedService();

        // startCommand(0, 1) delivers the recorded intent; the executor wait and the looper idle
        // below let the connect finish and its status reach the activity.
        ServiceController<GranaVpnService> service = Robolectric.buildService(GranaVpnService.class, connect).create();
        service.startCommand(0, 1);
        service.get().executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        String status = ((TextView) screen.getChildAt(0)).getText().toString();
        System.out.println("Status: " + status);
        // The status reads as the state and the server name joined by " · ".
        assertEquals("on · B", status);
        service.destroy();
    }
}

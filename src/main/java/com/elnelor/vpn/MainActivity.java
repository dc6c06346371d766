/*
 * The app's screen: the saved servers by name and the service's status. A tap asks for the VPN
 * grant when the system needs it, then asks GranaVpnService to connect to that server.
 */
package com.elnelor.vpn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.CoreManager;
import unnamed.ObjectUtils;
import unnamed.ServerListStore;
import unnamed.ServiceStatus;

public final class MainActivity extends Activity {
    private TextView statusView;
    /**
     * pendingIndex and pendingName hold the tapped server while the grant dialog is open, because
     * onActivityResult gets no list position.
     */
    private int pendingIndex;
    private String pendingName;

    /**
     * The receiver ignores the intent's extras and rereads the saved status, which publish commits
     * before it broadcasts.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        ListView serverList = new ListView(this);
        layout.addView(statusView);
        layout.addView(serverList);
        setContentView(layout);

        List<String> names = new ArrayList<>();
        try {
            JSONArray servers = ServerListStore.loadServers(this);
            // With no servers file, servers is null, the loop is skipped and the list stays empty.
            for (int i = 0; servers != null && i < servers.length(); i++) {
                // An entry without remarks shows as a blank row. Its position still equals its
                // array index, and connect sends that index as "index".
                names.add(servers.getJSONObject(i).optString("remarks", ""));
            }
        } catch (JSONException e) {
            // One malformed entry empties the whole list, so no row can point at the wrong array
            // index.
            names.clear();
        }
        serverList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        serverList.setOnItemClickListener((parent, view, position, id) -> {
            pendingIndex = position;
            pendingName = names.get(position);
            // prepare returns null when this app already holds the VPN grant. Otherwise it returns
            // the intent for the system's consent dialog.
            Intent grant = VpnService.prepare(this);
            if (grant != null) {
                // onActivityResult checks for request code 1, and a refusal leads to no connect.
                startActivityForResult(grant, 1);
            } else {
                connect();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregisterReceiver in onStop. The showStatus call that
        // follows picks up any status published while the screen was stopped.
        ObjectUtils.registerReceiver(this, statusReceiver, new IntentFilter(CoreManager.ACTION_STATUS));
        showStatus();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(statusReceiver);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            connect();
        }
    }

    private void connect() {
        startService(new Intent(this, GranaVpnService.class).setAction("com.elnelor.vpn.CONNECT")
                .putExtra("index", pendingIndex).putExtra("name", pendingName));
    }

    private void showStatus() {
        ServiceStatus status = CoreManager.loadStatus(this);
        // For example, state "on" with serverName "Home" shows "on · Home", and an empty name
        // shows only the state.
        String text = status.state + (status.serverName.isEmpty() ? "" : " · " + status.serverName);
        // An error, when present, goes on a second line below the state.
        statusView.setText(status.error != null ? text + "\n" + status.error : text);
    }
}

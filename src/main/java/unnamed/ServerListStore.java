package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The saved server list: a JSON array in the file servers.json of the app's private files. Each
 * entry is a core config whose "remarks" is the server's name.
 */
public final class ServerListStore {
    private ServerListStore() {
    }

    /** The saved list, or null when none is saved or it can't be read. */
    public static JSONArray loadServers(Context context) throws JSONException {
        File file = new File(context.getFilesDir(), "servers.json");
        if (!file.isFile()) {
            return null;
        }
        try {
            return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.log("Список серверов не прочитан: " + e.getClass().getSimpleName());
            return null;
        }
    }

    /** The first entry whose "remarks" is the name, or -1. */
    public static int indexOfServer(String name, JSONArray servers) {
        for (int i = 0; i < servers.length(); i++) {
            org.json.JSONObject server = servers.optJSONObject(i);
            if (server != null && name.equals(server.optString("remarks", null))) {
                return i;
            }
        }
        return -1;
    }
}

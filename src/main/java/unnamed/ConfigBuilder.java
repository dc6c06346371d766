package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class ConfigBuilder {
    private ConfigBuilder() {
    }

    /**
     * The core config for a server entry: a copy of the entry in which each key of coreSettings
     * replaces the entry's own. An entry without outbounds, or settings that are not a JSON
     * object, fail.
     */
    public static String build(JSONObject server, String coreSettings) throws JSONException {
        JSONObject config = new JSONObject(server.toString());
        if (config.getJSONArray("outbounds").length() == 0) {
            throw new JSONException("server has no outbounds");
        }
        JSONObject settings = new JSONObject(coreSettings);
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, settings.get(key));
        }
        return config.toString();
    }
}

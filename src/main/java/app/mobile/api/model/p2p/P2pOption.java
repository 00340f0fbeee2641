package app.mobile.api.model.p2p;

import app.ui.util.UiHelper;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * The person-to-person offering in force: its key and its settings.
 */
public class P2pOption implements Serializable {

    public final String key;
    public final Map<String, String> settings;

    public P2pOption(String key, JSONObject json) {
        this.key = key;
        this.settings = UiHelper.toStringMap(json);
    }
}

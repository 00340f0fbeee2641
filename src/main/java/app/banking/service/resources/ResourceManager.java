package app.banking.service.resources;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.MarketingManager;

/**
 * Server content that has been loaded; its switches are also listed as boolean aliases.
 */
public class ResourceManager extends MarketingManager {

    public final Map<String, Boolean> booleanAliases = booleans;

    public ResourceManager(JSONObject json) throws JSONException {
        super(json);
    }
}

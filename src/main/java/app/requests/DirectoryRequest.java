package app.requests;

import android.os.Bundle;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.model.product.Category;
import app.model.product.Choice;
import app.model.product.Group;
import app.model.product.GroupList;
import app.model.product.Option;
import app.model.product.Product;
import app.net.security.HttpHelper;
import app.ui.util.UiHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the store/contact directory (call id 2 of DirectoryActivity). On success the groups go to
 * the extra {@code com.dortevik.intent.extra.STORES_GROUPS} as a {@link GroupList}. Message:
 * {@code {"groups": [{id (a text key: the group's label), name (its icon), active, stores: [{name, address,
 * city_state_zip, phone, logo, photo, has_map, active, latitude, longitude, options: [{key, label}] (phone numbers),
 * groups: [{name, choices: [{key, label}]}] (contacts)}]}]}}.
 */
public class DirectoryRequest extends SamiCall<ApiResponse2> {

    public DirectoryRequest() {
        super(2);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("directory", requestParams), true);
        if (response.isSuccessful()) {
            try {
                final Bundle extras = response.getExtras();
                extras.putSerializable("com.dortevik.intent.extra.STORES_GROUPS", parse(new JSONObject(response.getBody())));
            } catch (JSONException e) {
                response.code = 201;
            }
        }
        return response;
    }

    public static GroupList parse(JSONObject body) throws JSONException {
        final GroupList list = new GroupList();
        list.groups = new ArrayList<>();
        final JSONArray groups = body.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            final JSONObject g = groups.getJSONObject(i);
            final Group group = new Group();
            group.id = UiHelper.optStringOrNull(g, "id");
            group.name = UiHelper.optStringOrNull(g, "name");
            group.active = g.optBoolean("active", true);
            final JSONArray stores = g.optJSONArray("stores");
            group.products = new Product[stores == null ? 0 : stores.length()];
            for (int j = 0; j < group.products.length; j++) {
                group.products[j] = parseStore(stores.getJSONObject(j));
            }
            list.groups.add(group);
        }
        return list;
    }

    /**
     * A store as the directory's screens read it: the name in {@code currency}, the address lines in {@code id} and
     * {@code url}, the phone in {@code category}, the row image in {@code description}, the position in
     * {@code minAmount}/{@code maxAmount}.
     */
    public static Product parseStore(JSONObject s) throws JSONException {
        final Product store = new Product();
        store.name = UiHelper.optStringOrNull(s, "name");
        store.currency = store.name;
        store.id = UiHelper.optStringOrNull(s, "address");
        store.url = UiHelper.optStringOrNull(s, "city_state_zip");
        store.category = UiHelper.optStringOrNull(s, "phone");
        store.description = UiHelper.optStringOrNull(s, "logo");
        store.imageUrl = UiHelper.optStringOrNull(s, "photo");
        store.hasMap = s.optBoolean("has_map");
        store.active = s.optBoolean("active", true);
        store.minAmount = s.optDouble("latitude");
        store.maxAmount = s.optDouble("longitude");
        final JSONArray options = s.optJSONArray("options");
        store.options = new Option[options == null ? 0 : options.length()];
        for (int i = 0; i < store.options.length; i++) {
            final JSONObject o = options.getJSONObject(i);
            store.options[i] = new Option();
            store.options[i].key = UiHelper.optStringOrNull(o, "key");
            store.options[i].label = UiHelper.optStringOrNull(o, "label");
        }
        final JSONArray categories = s.optJSONArray("groups");
        store.groups = new Category[categories == null ? 0 : categories.length()];
        for (int i = 0; i < store.groups.length; i++) {
            final JSONObject c = categories.getJSONObject(i);
            store.groups[i] = new Category();
            store.groups[i].name = UiHelper.optStringOrNull(c, "name");
            store.groups[i].choices = new ArrayList<>();
            final JSONArray choices = c.optJSONArray("choices");
            for (int j = 0; choices != null && j < choices.length(); j++) {
                final Choice choice = new Choice();
                choice.key = UiHelper.optStringOrNull(choices.getJSONObject(j), "key");
                choice.label = UiHelper.optStringOrNull(choices.getJSONObject(j), "label");
                store.groups[i].choices.add(choice);
            }
        }
        return store;
    }
}

/*
 * Reads the offers array of a loyalty reply into Offer objects, in array order; a missing or
 * non-array offers key leaves the list empty.
 */
package app.core.common.platform.loyalty.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loyalty offers near the user: {"offers": [offer]}.
 */
public class AllOffers implements Serializable {

    public final List<Offer> offers = new ArrayList<>();

    public AllOffers(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("offers");
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws if an element is not an object, which fails the whole parse.
            offers.add(new Offer(array.getJSONObject(i)));
        }
    }
}

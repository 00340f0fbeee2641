package app.data.telvilia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loyalty activity ("loyaltyactivities"), grouped by date: {@link #sectionKeys} are the dates
 * in the order the service lists the entries, {@link #sectionItems} the entries of each date. The
 * entries are read from the body's "activities" array (or, without it, its first array).
 */
public class TelviLiaAllOffers implements Serializable {

    public final List<String> sectionKeys = new ArrayList<>();
    public final Map<String, List<TelviLiaItem>> sectionItems = new LinkedHashMap<>();

    public TelviLiaAllOffers() {
    }

    public TelviLiaAllOffers(JSONObject json) throws JSONException {
        JSONArray entries = json.optJSONArray("activities");
        for (Iterator<String> keys = json.keys(); entries == null && keys.hasNext(); ) {
            entries = json.optJSONArray(keys.next());
        }
        for (int i = 0; entries != null && i < entries.length(); i++) {
            add(new TelviLiaItem(entries.getJSONObject(i)));
        }
    }

    /** Adds the entry under its date, starting a new section for a new date. */
    public void add(TelviLiaItem item) {
        List<TelviLiaItem> section = sectionItems.get(item.date);
        if (section == null) {
            section = new ArrayList<>();
            sectionItems.put(item.date, section);
            sectionKeys.add(item.date);
        }
        section.add(item);
    }
}

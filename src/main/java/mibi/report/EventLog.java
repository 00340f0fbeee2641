/*
 * Records named, timestamped events that carry an optional integer or string value, and serializes
 * them as a JSON array of single-key objects. Callers supply the timestamps, and startTime marks
 * when the log was created so they can store offsets from it.
 */
package mibi.report;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLog {

    public EventLog() {
        events = new ArrayList<Event>();
        startTime = System.currentTimeMillis();
    }

    /**
     * Each event becomes name mapped to [timestamp], [timestamp, string] or [timestamp, int]; for
     * example, a string event "flash" at 1200 with "on" gives {"flash":[1200,"on"]}.
     */
    public JSONArray toJsonArray() {
        JSONArray root = new JSONArray();
        for (Event e : events) {
            JSONObject obj = new JSONObject();
            JSONArray data = new JSONArray();
            try {
                // check if string
                if (e.intValue == -1) {
                    if (e.stringValue.equals("")) {
                        data.put(e.timestamp);
                    } else {
                        data.put(e.timestamp);
                        data.put(e.stringValue);
                    }
                } else {
                    data.put(e.timestamp);
                    data.put(e.intValue);
                }
                obj.put(e.name, data);
            } catch (JSONException exc) {
                exc.printStackTrace();
            }
            root.put(obj);
        }
        return root;
    }

    public class Event {
        public Event(String name, long timestamp, int intValue) {
            this.timestamp = timestamp;
            this.name = name;
            this.intValue = intValue;
            this.stringValue = "";
        }

        public Event(String name, long timestamp, String stringValue) {
            this.timestamp = timestamp;
            this.name = name;
            // -1 marks a string-valued event so that toJsonArray takes the string branch.
            this.intValue = -1;
            this.stringValue = stringValue;
        }

        @Override
        public String toString() {
            // Integer division shows whole seconds, so 2500 ms prints as 2s.
            return name + " at " + timestamp / 1000 + "s of value " +
                    (stringValue.equals("") ?
                            intValue :
                            stringValue) + "; ";
        }

        public long timestamp;
        public String name;
        public String stringValue;
        public int intValue;
    }

    public long startTime;
    public List<Event> events = null;
}

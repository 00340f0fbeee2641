/*
 * Assembles a JSON report about a capture session. The constructor records fixed device fields,
 * callers fill the four parameter objects and log events, and build merges these into data, checks
 * the required keys and returns the JSON text. A shared instance is available through getInstance,
 * and data keeps its contents across build calls.
 */
package mibi.report;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MibiReportBuilder {
    public JSONObject data;
    public JSONObject parameters, changedParameters, workflowParameters, optionalData;
    /**
     * build fails unless each of these keys is in data; Device, Platform and UXP are set by this
     * class, and callers must put the rest.
     */
    public Set<String> requiredFields = new HashSet<String>(Arrays.asList("MiSnapVersion", "Platform", "Device", "Document", "Autocapture", "UXP"));


    public EventLog eventLog;

    public MibiReportBuilder() {
        data = new JSONObject();
        resetParameters();
        eventLog = new EventLog();

        try {
            data.put("MibiVersion", "1.7");
            data.put("Device", Build.DEVICE);
            data.put("Manufacturer", Build.MANUFACTURER);
            data.put("Model", Build.MODEL);
            data.put("OS", Build.VERSION.RELEASE);
            data.put("Platform", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public MibiReportBuilder addEvent(String event, int value) {
        EventLog eventLog = this.eventLog;
        // The timestamp is milliseconds since the log was created, not wall-clock time.
        eventLog.events.add(eventLog.new Event(event, System.currentTimeMillis() - eventLog.startTime, value));
        return this;
    }

    public MibiReportBuilder addEvent(String event) {
        EventLog eventLog = this.eventLog;
        // Passing -1 to the int constructor leaves stringValue empty, so this event serializes as
        // just its timestamp.
        eventLog.events.add(eventLog.new Event(event, System.currentTimeMillis() - eventLog.startTime, -1));
        return this;
    }

    public String build() throws MissingFieldException {
        try {
            data.put("Parameters", parameters);
            data.put("Changed Parameters", changedParameters);
            data.put("Workflow Parameters", workflowParameters);
            data.put("OptionalData", optionalData);

            if (eventLog != null) {
                data.put("UXP", eventLog.toJsonArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // collect the required fields that are not present in the report
        HashSet<String> presentKeys = new HashSet<String>();
        // Copies the set so that removeAll does not alter requiredFields itself.
        HashSet<String> missingFields = new HashSet<String>(requiredFields);
        Iterator<String> keyIter = data.keys();
        while (keyIter.hasNext()) {
            presentKeys.add(keyIter.next());
        }
        missingFields.removeAll(presentKeys);
        if (missingFields.size() > 0) {
            StringBuilder builder = new StringBuilder("Error, Mibi missing required fields: ");
            for (String field : missingFields) {
                builder.append(field + ", ");
            }
            String message = builder.toString();
            // The trailing ", " is cut, so a single missing Document gives "Error, Mibi missing
            // required fields: Document"; several names follow HashSet order.
            throw new MissingFieldException(message.substring(0, message.length() - 2));
        }
        return data.toString();
    }

    public static MibiReportBuilder getInstance() {
        if (instance == null) {
            instance = new MibiReportBuilder();
        }

        return instance;
    }

    /**
     * Replaces the objects rather than clearing them, so data keeps the old ones until the next
     * build.
     */
    public final void resetParameters() {
        parameters = new JSONObject();
        changedParameters = new JSONObject();
        workflowParameters = new JSONObject();
        optionalData = new JSONObject();
    }

    /**
     * Overwrites matching keys in left with right's values read through getString; a JSONException
     * from that read reaches the caller.
     */
    public final void copyFields(JSONObject left, JSONObject right) throws JSONException {
        Iterator<String> iter = right.keys();
        while(iter.hasNext()) {
            String key = iter.next();
            left.put(key, right.getString(key));
        }
    }

    public static MibiReportBuilder instance = null;
}

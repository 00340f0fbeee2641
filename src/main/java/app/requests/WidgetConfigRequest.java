/*
 * Loads the dashboard widget layout from the widget_config endpoint and, on success, rebuilds a
 * WidgetMap from the JSON body and stores it in the shared DataStore's reminders field. The body's
 * data object supplies flat key/value strings. Each entry of widget_sections becomes a
 * DashboardSection keyed by its position, and each of its widgets gets only the data values whose
 * keys it lists in parameters_expected. The parsed layout reaches callers only through the
 * DataStore; the returned result is the unparsed response.
 */
package app.requests;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.data.model.BillPayState;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.dashboard.DashboardSection;
import app.core.data.model.dashboard.DashboardWidget;
import app.core.data.model.dashboard.WidgetMap;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;

public final class WidgetConfigRequest extends SamiCall<ApiResponse2> {

    public WidgetConfigRequest() {
        super(55555);
        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(final RequestParams params) {
        final BasicRequest request = new BasicRequest(params);
        final Map<String, String> postParams = AppState.getSessionParams(request);
        final Map<String, String> response = HttpHelper.postJsonRequest("widget_config", postParams);

        final ApiResponse2 result = new ApiResponse2(response, false);
        if (result.isSuccessful()) {
            JSONObject data = new JSONObject(result.getBody());

            WidgetMap widgetMap = new WidgetMap();

            // widget data
            HashMap<String, String> widgetData = new HashMap<>();
            JSONObject dataObject = data.getJSONObject("data");
            for (Iterator<String> tmpDataIterator = dataObject.keys();
                 tmpDataIterator.hasNext(); ) {
                String key = tmpDataIterator.next();
                // optString stores non-string values in their string form; for example, the number
                // 42 becomes "42".
                String value = dataObject.optString(key);
                widgetData.put(key, value);
            }

            // sections
            JSONArray sectionsArray = data.getJSONArray("widget_sections");
            HashMap<String, DashboardSection> sectionsHashMap = new HashMap<>();
            for (int i = 0; i < sectionsArray.length(); i++) {
                JSONObject sectionJSONObject = sectionsArray.getJSONObject(i);
                DashboardSection section = new DashboardSection();
                section.name = sectionJSONObject.optString("name");
                section.position = sectionJSONObject.optString("position");
                sectionJSONObject.optBoolean("hideable");
                sectionJSONObject.optBoolean("scrollable");

                // widgets
                JSONArray widgetsArray = sectionJSONObject.getJSONArray("widgets");
                ArrayList<DashboardWidget> widgetsArrayList = new ArrayList<>();
                for (int j = 0; j < widgetsArray.length(); j++) {
                    JSONObject widgetJSONObject = widgetsArray.getJSONObject(j);
                    DashboardWidget widget = new DashboardWidget();
                    widgetJSONObject.optString("name");
                    widget.aspectRatio = widgetJSONObject.optString("aspect_ratio");

                    // widget.parameters
                    JSONArray widgetParamsArray = widgetJSONObject.getJSONArray("parameters_expected");
                    ArrayList<Pair<String, Object>> widgetParamsArrayList = new ArrayList<>();
                    for (int k = 0; k < widgetParamsArray.length(); k++) {
                        // Expected parameters with no matching key in data are skipped. For
                        // example, a widget expecting ["acct","limit"] when data holds only acct
                        // gets a single pair: acct and its value.
                        if (widgetData.containsKey(widgetParamsArray.getString(k))) {
                            widgetParamsArrayList.add(
                                    new Pair<String, Object>(widgetParamsArray.getString(k),
                                            widgetData.get(widgetParamsArray.getString(k))));
                        }
                    }
                    widget.parameters = widgetParamsArrayList;

                    // widget.requires
                    JSONArray widgetRequiresArray = widgetJSONObject.getJSONArray("requires");
                    ArrayList<Integer> widgetRequiresArrayList = new ArrayList<>();
                    for (int k = 0; k < widgetRequiresArray.length(); k++) {
                        widgetRequiresArrayList.add(widgetRequiresArray.getInt(k));
                    }
                    widget.widgetUrl = widgetJSONObject.optString("widget_url");
                    widgetsArrayList.add(widget);
                }
                section.widgets = widgetsArrayList;

                // Sections are keyed by position, so a later section with the same position
                // replaces the earlier one. Sections lacking position collide under the empty
                // string that optString returns.
                sectionsHashMap.put(section.position, section);
            }

            widgetMap.sections = sectionsHashMap;

            // The new layout replaces whatever reminders held; on a failed response this block is
            // skipped and the stored layout stays unchanged.
            DataStore dataStore = (DataStore) AppState.environment;
            dataStore.reminders = new BillPayState<>(widgetMap);
        }

        return result;
    }
}

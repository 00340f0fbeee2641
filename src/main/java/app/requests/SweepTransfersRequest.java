/*
 * Fetches sweep transfer data from getsweeptransfers and rebuilds it as a ScheduleBundle stored in
 * the DataStore's serviceSelection. The condition options and balance type options are read first
 * into lists and id lookup maps. Each entry of schedules then becomes a ScheduleEditModel whose
 * accounts are resolved through the store's findByCode and whose schedule and action are looked up
 * by id in those maps. Nothing is stored unless the call succeeds and every required field parses,
 * and the raw response is returned either way.
 */
package app.requests;

import android.text.TextUtils;

import app.data.AppState;
import app.core.data.model.BillPayState;
import app.core.api.model.response.ApiResponse;
import app.schedule.entry.NamedEntry;
import app.schedule.entry.NamedItem;
import app.schedule.entry.ScheduleBundle;
import app.schedule.entry.ScheduleEditModel;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;
import app.core.util.format.MoneyParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SweepTransfersRequest extends SamiCall<ApiResponse> {
    public SweepTransfersRequest() {
        super(4);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse buildResult(RequestParams requestParams) {
        try {
            BasicRequest request = new BasicRequest(requestParams);
            Map<String, String> params = AppState.getSessionParams(request);
            ApiResponse srcResponse = new ApiResponse(HttpHelper.postJsonRequest("getsweeptransfers", params), false);
            if (srcResponse.isSuccessful()) {
                JSONObject sourceJson = new JSONObject(srcResponse.getBody());

                // condition_options, balance_type_options and schedules are required arrays.
                // getJSONArray throws if any of them is missing, and the whole call fails.
                JSONArray serializedActions = sourceJson.getJSONArray("condition_options");
                int actionCount = serializedActions.length();
                ArrayList<NamedEntry> actions = new ArrayList<>(actionCount);
                JSONObject serializedObject;
                for (int i = 0; i < actionCount; i++) {
                    serializedObject = serializedActions.getJSONObject(i);
                    actions.add(new NamedEntry(serializedObject.getString("id"), serializedObject.getString("name")));
                }

                JSONArray serializedSchedules = sourceJson.getJSONArray("balance_type_options");
                int scheduleCount = serializedSchedules.length();
                ArrayList<NamedItem> schedules = new ArrayList<>(scheduleCount);
                for (int i = 0; i < scheduleCount; i++) {
                    serializedObject = serializedSchedules.getJSONObject(i);
                    schedules.add(new NamedItem(serializedObject.getString("id"), serializedObject.getString("name")));
                }

                // Keyed by id. If two options share an id, the later one wins the lookup, while
                // both stay in the list handed to the bundle.
                Map<String, NamedItem> scheduleMap = new HashMap<>();
                for (NamedItem item : schedules) {
                    scheduleMap.put(item.id, item);
                }

                Map<String, NamedEntry> actionMap = new HashMap<>();
                for (NamedEntry entry : actions) {
                    actionMap.put(entry.id, entry);
                }

                JSONArray serializedScheds = sourceJson.getJSONArray("schedules");
                int schedCount = serializedScheds.length();
                ArrayList<ScheduleEditModel> scheduleList = new ArrayList<>(schedCount);

                for (int i = 0; i < schedCount; i++) {
                    JSONObject schedule = serializedScheds.getJSONObject(i);
                    ScheduleEditModel model = new ScheduleEditModel();
                    model.scheduleId = schedule.getString("id");
                    model.fromAccount = ((DataStore) AppState.environment).findByCode(schedule.getString("monitor_accountnumber"));
                    model.frequency = UiHelper.optStringOrNull(schedule, "monitor_accountIDFormatted");
                    model.payee = UiHelper.optStringOrNull(schedule, "transfer_accountIDFormatted");
                    model.toAccount = ((DataStore) AppState.environment).findByCode(schedule.getString("transfer_accountnumber"));
                    // target_amount4calculation is required and goes through MoneyParser rather
                    // than being read as a JSON number.
                    model.amount = MoneyParser.parse(schedule.getString("target_amount4calculation"));
                    // A missing balance_type or monitor_balance_condition, or an id not found
                    // among the options, leaves schedule or action null rather than failing.
                    model.schedule = scheduleMap.get(UiHelper.optStringOrNull(schedule, "balance_type"));
                    model.action = actionMap.get(UiHelper.optStringOrNull(schedule, "monitor_balance_condition"));
                    model.memo = UiHelper.optStringOrNull(schedule, "description");

                    String allowableActions = UiHelper.optStringOrNull(schedule, "allowable_actions");
                    // allowable_actions is a comma-separated list of EditAction constant names,
                    // each trimmed before lookup, so " X, Y" is looked up as X and Y. A name with
                    // no matching constant makes valueOf throw and fails the whole request. An
                    // empty or missing list leaves actions as the model built them.
                    if (!TextUtils.isEmpty(allowableActions)) {
                        String[] actionStrings = allowableActions.split(",");
                        for (String string : actionStrings) {
                            model.actions.add(ScheduleEditModel.EditAction.valueOf(string.trim()));
                        }
                    }
                    scheduleList.add(model);
                }

                DataStore store = (DataStore) AppState.environment;
                ScheduleBundle bundle = new ScheduleBundle(scheduleList, actions, schedules);
                // The bundle keeps both option lists in response order, alongside the schedule
                // models.
                store.serviceSelection = new BillPayState<>(bundle);
            }
            return srcResponse;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is. The declared
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}

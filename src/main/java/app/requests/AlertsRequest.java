/*
 * Fetches all alert groups and alert settings for one account and alert type from the
 * alertsallcontent endpoint and turns the JSON into a category tree. buildResult posts the session
 * parameters with the type code and account number. On success it builds one category per entry in
 * "groups", choosing the kind of category from the fields the entry carries. It then links each
 * child category under the category whose group id matches the child's parent_id. The categories,
 * and the alerts parsed against them, go into the response's data bundle, and the category list is
 * returned with the response; on failure that list is empty.
 */
package app.requests;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppState;
import app.alerts.settings.AlertCategory;
import app.alerts.settings.AlertSettings;
import app.alerts.settings.AlertType;
import app.alerts.settings.BaseAlertCategory;
import app.alerts.settings.DescribedAlertCategory;
import app.alerts.settings.PlainAlertCategory;
import app.alerts.settings.ValueAlertCategory;
import app.alerts.parse.AlertParser;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ApiResponse2;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import rx.Observable;
import rx.Single;
import rx.singles.BlockingSingle;
import lombok.SneakyThrows;

public class AlertsRequest extends SamiCall {

    public final AlertType alertSettings;
    public final String accountNumber;

    public AlertsRequest(AlertType alertSettings, String accountNumber) {
        super(5);

        this.alertSettings = alertSettings;
        this.accountNumber = accountNumber;

        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams params) {
        BasicRequest context = new BasicRequest(params);

        // The session map is filled in place with the request fields and then posted as the
        // request body.
        Map<String, String> sessionParams = AppState.getSessionParams(context);
        sessionParams.put("alert_type", alertSettings.getTypeCode());

        sessionParams.put("account_number", accountNumber);

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("alertsallcontent", sessionParams), true);

        final ArrayList<AlertCategory> categories;
        if ( response.isSuccess())
        {
            final JSONObject alertSettingsJson = new JSONObject(response.getBody());
            final JSONArray alertGroups = alertSettingsJson.getJSONArray("groups");

            // Presized to the group count; the list keeps the order of the JSON array.
            categories = new ArrayList<>(alertGroups.length());

            // Keyed by group_id so that the linking pass below can find each child's parent.
            final SparseArray<AlertCategory> categoryLookUp = new SparseArray<>();

            for (int i = 0; i<alertGroups.length(); ++i) {
                final JSONObject alerts = alertGroups.getJSONObject(i);
                final BaseAlertCategory category;
                // The first matching field decides the kind of category, so an entry that has both
                // card_number_ending and parent_id becomes a described category and is never
                // attached to a parent.
                if (alerts.has("card_number_ending")) {
                    final DescribedAlertCategory cat = new DescribedAlertCategory();
                    cat.description=alerts.getString("card_number_ending");
                    category= cat;
                } else if (UiHelper.optStringOrNull(alerts, "parent_id") != null) {
                    final ValueAlertCategory cat = new ValueAlertCategory();
                    // parent_id arrives as a string and is parsed into sortOrder, which the
                    // linking pass reads as the parent's group id; a non-numeric value throws
                    // NumberFormatException.
                    cat.sortOrder = Integer.valueOf(alerts.getString("parent_id"));
                    category = cat;
                } else {
                    category= new PlainAlertCategory();
                }
                category.setId(alerts.getInt("group_id"));
                category.setName(alerts.getString("name"));
                categories.add(category);
                categoryLookUp.append(category.getId(), category);
            }

            // Attach each child category to its parent
            Single valueCategorySource = Observable.from(categories)
                .ofType(ValueAlertCategory.class)
                .toList()
                .toSingle();
            // Blocks for the list of value categories, so linking runs only after every group is
            // in the lookup; a child may therefore appear before its parent in the JSON.
            for (ValueAlertCategory valueSetting : (List<ValueAlertCategory>) BlockingSingle.from(valueCategorySource).value()) {
                categoryLookUp.get(valueSetting.sortOrder).addChild(valueSetting);
            }

            // A second id-keyed map, built with put, that the alert parser uses to resolve the
            // group ids of alerts.
            final SparseArray<AlertCategory> categoryMap = new SparseArray<>(categories.size());
            for (final AlertCategory category : categories) {
                categoryMap.put(category.getId(), category);
            }

            final ArrayList<AlertSettings> alertSettingsList = AlertParser.parseAlerts(alertSettingsJson, categoryMap);

            // Results are written into the bundle returned by getData, whereas the other requests
            // assign a new Bundle to extras.
            final Bundle result = response.getData();
            result.putSerializable("com.dortevik.intent.extra.group_data", categories);
            result.putSerializable("com.dortevik.intent.extra.ALERTS", alertSettingsList);
        } else {
            categories = new ArrayList<>();
        }

        // Callers get the raw response together with the category list, which is empty when the
        // call failed.
        return new ApiResponse<>(response, categories);
    }
}

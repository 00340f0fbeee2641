/*
 * Rx action that inspects each ApiResponse. Only when isSuccessful() returns false does it pass
 * getError() to the groups activity's error display. Successful responses cause no action here.
 */
package app.alerts.listeners;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ApiResponse2;

import rx.functions.Action1;

public class ErrorResultHandler implements Action1 {
    public final AlertGroupsDisplayActivity activity;

    public ErrorResultHandler(AlertGroupsDisplayActivity alertGroupsDisplayActivity) {
        this.activity = alertGroupsDisplayActivity;
    }

    @Override
    public void call(Object obj) {
        ApiResponse2 apiResponse = (ApiResponse) obj;
        if (!apiResponse.isSuccessful()) {
            AlertGroupsDisplayActivity.showGroupsError(this.activity, apiResponse.getError());
        }
    }
}

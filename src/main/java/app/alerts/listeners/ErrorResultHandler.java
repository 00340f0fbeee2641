package app.alerts.listeners;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import mobile.banking.shared.lib.responses.ApiResponse;
import mobile.banking.shared.lib.responses.BaseResponse;

public class ErrorResultHandler implements j.o.b_2 {
    public final AlertGroupsDisplayActivity activity;

    public ErrorResultHandler(AlertGroupsDisplayActivity alertGroupsDisplayActivity) {
        this.activity = alertGroupsDisplayActivity;
    }

    @Override
    public void a(Object obj) {
        BaseResponse apiResponse = (ApiResponse) obj;
        // Successful responses are ignored here; only a failure shows the retry error, using the
        // response's own error.
        if (!apiResponse.isSuccessful()) {
            AlertGroupsDisplayActivity.showRetryError(this.activity, apiResponse.getError());
        }
    }
}

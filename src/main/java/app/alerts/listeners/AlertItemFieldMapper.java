/*
 * Rx mapping step that turns each ApiResponse into its items field, so later steps receive the
 * item list instead of the response.
 */
package app.alerts.listeners;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import rx.functions.Func1;

import app.core.api.model.response.ApiResponse;

public class AlertItemFieldMapper implements Func1 {
    @Override
    public Object call(Object obj) {
        return ((ApiResponse) obj).items;
    }

    public AlertItemFieldMapper(AlertGroupsDisplayActivity alertGroupsDisplayActivity) {
    }
}

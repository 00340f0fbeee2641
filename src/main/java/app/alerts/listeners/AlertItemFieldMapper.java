package app.alerts.listeners;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import j.o.n;

import mobile.banking.shared.lib.responses.ApiResponse;

public class AlertItemFieldMapper implements n {
    @Override // j.o.n
    public Object a(Object obj) {
        // Keeps only the response payload; anything other than an ApiResponse throws
        // ClassCastException.
        return ((ApiResponse) obj).data;
    }

    public AlertItemFieldMapper(AlertGroupsDisplayActivity alertGroupsDisplayActivity) {
    }
}

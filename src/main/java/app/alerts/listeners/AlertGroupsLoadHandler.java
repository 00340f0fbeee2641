/*
 * Rx action that fills the groups screen from the loaded alert categories. With a card id extra on
 * the launching intent, it shows only that card's category as the parent of its children. Without
 * one, it shows the whole list with no parent.
 */
package app.alerts.listeners;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import rx.Observable;
import rx.functions.Action1;

import java.util.List;

import app.alerts.settings.BaseAlertCategory;
import app.alerts.settings.DescribedAlertCategory;

public class AlertGroupsLoadHandler implements Action1 {
    public final AlertGroupsDisplayActivity activity;

    public AlertGroupsLoadHandler(AlertGroupsDisplayActivity alertGroupsDisplayActivity) {
        this.activity = alertGroupsDisplayActivity;
    }

    @Override
    public void call(Object obj) {
        List<DescribedAlertCategory> list = (List) obj;
        if (this.activity.getIntent().hasExtra("com.dortevik.extra.CARD_ID")) {
            String stringExtra = this.activity.getIntent().getStringExtra("com.dortevik.extra.CARD_ID");
            // toSingle().toBlocking().value() throws unless exactly one category's description
            // equals the card id, so zero or duplicate matches end this call with an exception.
            BaseAlertCategory describedAlertCategory = (DescribedAlertCategory) Observable.from(list).filter(new CardIdFilter(this, stringExtra)).toSingle().toBlocking().value();
            AlertGroupsDisplayActivity.populateListFor(this.activity, describedAlertCategory.children, describedAlertCategory);
        } else {
            AlertGroupsDisplayActivity.populateListFor(this.activity, list, null);
        }
    }
}

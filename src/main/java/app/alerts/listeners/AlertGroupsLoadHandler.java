package app.alerts.listeners;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import j.e_2;
import j.u.a_2;

import java.util.List;

import app.alerts.settings.BaseAlertCategory;
import app.alerts.settings.DescribedAlertCategory;

/**
 * Shows the loaded categories. With a card id extra, it shows only the children of the category
 * whose description matches that id.
 */
public class AlertGroupsLoadHandler implements j.o.b_2 {
    public final AlertGroupsDisplayActivity activity;

    public AlertGroupsLoadHandler(AlertGroupsDisplayActivity alertGroupsDisplayActivity) {
        this.activity = alertGroupsDisplayActivity;
    }

    @Override
    public void a(Object obj) {
        List<DescribedAlertCategory> list = (List) obj;
        if (this.activity.getIntent().hasExtra("com.dortevik.extra.CARD_ID")) {
            String stringExtra = this.activity.getIntent().getStringExtra("com.dortevik.extra.CARD_ID");
            BaseAlertCategory describedAlertCategory = (DescribedAlertCategory) new a_2<>(e_2.a(list).b(new CardIdFilter(this, stringExtra)).i()).a();
            // The matched category is passed as the parent; without a card id the parent is null.
            AlertGroupsDisplayActivity.populateListFrom(this.activity, describedAlertCategory.children, describedAlertCategory);
        } else {
            AlertGroupsDisplayActivity.populateListFrom(this.activity, list, null);
        }
    }
}

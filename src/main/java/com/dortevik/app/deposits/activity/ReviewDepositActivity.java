/*
 * Shows a read-only summary of a deposit Transaction taken from the intent extra: amount, account,
 * date, status and reference id, one row each.
 */
package com.dortevik.app.deposits.activity;

import com.dortevik.firstunited.R;

import app.model.transaction.Transaction;
import app.ui.util.UiHelper;
import app.core.util.format.DateFormatter;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;

/**
 * Read-only summary of a deposit passed in the "com.dortevik.extra.DEPOSIT" extra, the same key
 * CreateDepositActivity uses.
 */
public class ReviewDepositActivity extends DetailsActivity {
    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screen_title_review_deposit_txt);
    }

    @Override
    public void populateFields() {
        // Precondition: the intent carries this extra, because deposit is dereferenced without a
        // null check.
        final Transaction deposit = (Transaction) this.getIntent().getSerializableExtra("com.dortevik.extra.DEPOSIT");
        this.addRow(ResourceResolver.instance.getTextValue(R.string.alias_deposit_review_deposit_amount_label_txt), deposit.amount);
        CharSequence accountValue;
        String accountLabel;
        // Both branches use the same label. With no account, the memo is shown in its place.
        if (deposit.account != null) {
            accountLabel = ResourceResolver.instance.getTextValue(R.string.alias_deposit_review_deposit_account_label_txt);
            accountValue = UiHelper.getAccountDisplayName(deposit.account);
        } else {
            accountLabel = ResourceResolver.instance.getTextValue(R.string.alias_deposit_review_deposit_account_label_txt);
            accountValue = deposit.memo;
        }
        this.addRow(accountLabel, accountValue);
        this.addRow(ResourceResolver.instance.getTextValue(R.string.alias_deposit_review_deposit_date_label_txt),
                DateFormatter.format(deposit.date));
        // The status row shows description, and the reference id row shows id.
        this.addRow(ResourceResolver.instance.getTextValue(R.string.alias_deposit_review_deposit_status_label_txt), deposit.description);
        this.addRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_review_payment_reference_id_txt), deposit.id);
    }
}

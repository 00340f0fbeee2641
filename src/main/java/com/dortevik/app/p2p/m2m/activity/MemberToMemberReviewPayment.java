/*
 * Read-only details screen for one member-to-member payment. The payment is passed as a serialized
 * P2pPayment extra, and its fields are added in order as rows for amount, from-account, payee,
 * date and memo.
 */
package com.dortevik.app.p2p.m2m.activity;

import com.dortevik.firstunited.R;

import app.data.p2p.P2pPayment;
import app.core.util.format.DateFormatter;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;

/**
 * Shows the details of a member-to-member payment.
 */

public class MemberToMemberReviewPayment extends DetailsActivity {

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_c2c_payment_details_title_txt);
    }

    @Override
    public void populateDetails() {
        // A missing extra gives null here, and the next line would then throw.
        final P2pPayment payment = (P2pPayment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");

        addAmountRow(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt), payment.amount);
        addTextRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_fromaccountdisplay_txt), (CharSequence) payment.fromAccountName);
        addTextRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayee_txt), (CharSequence) payment.payeeName);
        // The date row is the only row that is optional. The other rows are added even when their
        // value is null.
        if (null != payment.date) {
            addTextRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_labeldate_txt), (CharSequence) DateFormatter.formatDate(payment.date));
        }
        addTextRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_optionalnotedisplay_txt), (CharSequence) payment.memo);
    }

}

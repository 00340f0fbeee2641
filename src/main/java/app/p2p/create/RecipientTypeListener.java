/*
 * Reacts to a recipient type selection by showing either the email rows or the phone rows of the
 * payment form and hiding the other pair. Within the chosen pair, a payee without a contact entry
 * gets the editable row, set up through the activity. A payee that has one gets the read-only row,
 * and its editable row is hidden.
 */
package app.p2p.create;

import android.view.View;

import com.dortevik.app.bratevan.activity.FullPersonToPersonCreatePaymentActivity;

import app.core.data.model.p2p.RecipientType;
import app.calronex.row.FormRowFragment;

import rx.functions.Action1;

public class RecipientTypeListener implements Action1 {

    public final FullPersonToPersonCreatePaymentActivity activity;

    public RecipientTypeListener(final FullPersonToPersonCreatePaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public void call(Object value) {
        RecipientType recipientType = (RecipientType) value;
        // A null selection hides all four rows. Both flags below are then false, so nothing else
        // changes.
        if(recipientType == null){
            activity.emailEntry.setVisibility2(View.GONE);
            activity.emailNonEditEntry.setVisibility2(View.GONE);
            activity.phoneEntry.setVisibility2(View.GONE);
            activity.phoneNonEditEntry.setVisibility2(View.GONE);
        }

        FormRowFragment contactField = null;
        final boolean isEmail = recipientType != null && recipientType.equals(RecipientType.EMAIL);
        final boolean isPhone = recipientType != null && recipientType.equals(RecipientType.PHONE);
        if(isEmail){
            activity.phoneEntry.setVisibility2(View.GONE);
            activity.phoneNonEditEntry.setVisibility2(View.GONE);
            // With no payee, or one whose hasContactEntry is false, the address must be typed. The
            // read-only row is hidden before the editable one is shown and initialised.
            if(activity.payee == null || !activity.payee.hasContactEntry){
                activity.emailNonEditEntry.setVisibility2(View.GONE);
                activity.emailEntry.setVisibility2(View.VISIBLE);
                activity.initEmailRow();
            } else {
                activity.emailNonEditEntry.setVisibility2(View.VISIBLE);
                // contactField marks the editable row to hide once the read-only row is shown.
                contactField = activity.emailEntry;
            }
            if(contactField != null) {
                contactField.setVisibility2(View.GONE);
            }
        } else if (isPhone){
            activity.emailEntry.setVisibility2(View.GONE);
            activity.emailNonEditEntry.setVisibility2(View.GONE);
            if(activity.payee == null || !activity.payee.hasContactEntry){
                activity.phoneNonEditEntry.setVisibility2(View.GONE);
                activity.phoneEntry.setVisibility2(View.VISIBLE);
                activity.initPhoneRow();
            } else {
                activity.phoneNonEditEntry.setVisibility2(View.VISIBLE);
                contactField = activity.phoneEntry;
            }

            if(contactField != null) {
                contactField.setVisibility2(View.GONE);
            }
        }
    }
}

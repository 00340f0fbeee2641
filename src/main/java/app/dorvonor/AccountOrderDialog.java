/*
 * Shows every account as a row in a vertical container that the user reorders by drag and drop,
 * then sends the chosen order as a comma-separated list of account numbers. Each row carries its
 * account number as its view tag. The drag handle starts a drag whose local state is the row, and
 * each row's drag listener forwards to handleDrop, which moves the dragged row into the target's
 * position. The order on screen is saved into the instance state under one key, and onCreateView
 * reads it back to rebuild the rows in that order.
 */
package app.dorvonor;

import android.graphics.Color;
import e.f.f.j.account.AccountFeature;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.requests.AccountOrderPreferenceRequest;
import app.resources.ResourceResolver;
import e.f.f.j.account.AccountSummary;
import app.ui.util.UiHelper;
import app.navigation.AppDialogFragment;
import personalize.PersonalizeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog for displaying accounts available to be reordered.
 */
public class AccountOrderDialog
    extends AppDialogFragment {

    //------------------------------------------------------------------------------------------------------------------
    // Constants

    /**
     * The Tag for the accounts order dialog
     */
    public static final String TAG = AccountOrderDialog.class.getCanonicalName();

    //------------------------------------------------------------------------------------------------------------------
    // Members

    /**
     * The view containing all the accounts in the order specified by the user
     */
    public ViewGroup accountsContainer;

    /**
     * The cancel button
     */
    public MaterialButton cancelButton;

    /**
     * The accept button
     */
    public MaterialButton acceptButton;

    //------------------------------------------------------------------------------------------------------------------
    // Static methods

    /**
     * Handles a drop on an account row by moving the dragged row to the position of the target row.
     *
     * @param view      The view linked to the drag listener of the account item.
     * @param rowView   The account row view.
     * @param dragEvent The drag event.
     * @return boolean Always true.
     */
    public static boolean handleDrop(View view, View rowView, DragEvent dragEvent) {
        // Only the drop changes anything. Started, entered, exited and ended events fall through
        // and still return true, which keeps the row receiving the rest of the drag.
        if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            // When the dark-theme flag is false (the default here is true), the row passed in as
            // view goes back to transparent, undoing the white that DragTouchListener paints on
            // touch under the same flag. AccountDragListener passes its own row here and the
            // event's target view as rowView.
            if (!ResourceResolver.instance.getBooleanOr(R.string.alias_is_application_dark, true)) {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            // The local state is the row DragTouchListener handed to startDrag, so dropping a row
            // onto itself leaves the order untouched.
            if (rowView.equals(dragEvent.getLocalState())) {
                return true;
            }
            ViewGroup container = (ViewGroup) rowView.getParent();
            View draggedView = (View) dragEvent.getLocalState();
            // The target index is read before the removal, so the dragged row takes the target's
            // old slot. With A,B,C,D, dropping D on B gives index 1 and the order A,D,B,C.
            // Dropping A on C gives index 2, removal leaves B,C,D, and the result is B,C,A,D.
            int index = container.indexOfChild(rowView);
            container.removeView(draggedView);
            container.addView(draggedView, index);
        }
        return true;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Fragment methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_order_accounts, container, false);

        getDialog().setTitle(ResourceResolver.instance.getTextValue(R.string.alias_personalize_titleprimaryaccount_txt));

        accountsContainer = (ViewGroup) view.findViewById(R.id.accounts);

        List<AccountSummary> accounts;
        if (savedInstanceState == null) {
            // A fresh dialog lists all accounts in the order the app config returns them.
            accounts = new ArrayList<>(App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.ALL));
        }
        else {
            //restore order
            ArrayList<String> accountNumbers = savedInstanceState.getStringArrayList("com.dortevik.extra.TEMPORARY_ACCOUNTS_ORDER");
            // On restore, the rows are rebuilt in the saved order by looking each saved account
            // number up again.
            accounts = new ArrayList<>();
            for (String number : accountNumbers) {
                AccountSummary account = App.sharedInstance.appConfig.findByCode(number);
                accounts.add(account);
            }
        }

        for (AccountSummary account : accounts) {

            View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_account_for_ordering, null);
            ((TextView) row.findViewById(R.id.account_name)).setText(account.getName());
            ((TextView) row.findViewById(R.id.account_id_formatted)).setText(account.getInternalId());
            row.setBackgroundColor(Color.TRANSPARENT);
            // The account number in the tag is the only link from a row back to its account. Both
            // saving the state and the accept button read it.
            row.setTag(account.getAccountNumber());

            View dragHandle = row.findViewById(R.id.btn_drag_item);
            // Touching the handle starts the drag, while the row itself is the drop target.
            dragHandle.setOnTouchListener(new DragTouchListener(this, row, dragHandle));
            row.setOnDragListener(new AccountDragListener(row));
            accountsContainer.addView(row);

        }

        acceptButton = (MaterialButton) view.findViewById(R.id.btn_accept);
        acceptButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_button_save_txt));
        acceptButton.setOnClickListener(view1 -> {
            //retrieve order
            StringBuilder accountNumbers = new StringBuilder();
            for (int i = 0; i < accountsContainer.getChildCount(); i++) {
                // Joins the tags in on-screen order. For example, rows tagged 11, 22 and 33 give
                // 11,22,33 once the trailing comma is trimmed, and an empty container yields an
                // empty string.
                accountNumbers.append(accountsContainer.getChildAt(i).getTag())
                              .append(",");
            }

            //remove last comma
            if (accountNumbers.length() > 0) {
                accountNumbers.setLength(accountNumbers.length() - 1);
            }

            // The request goes through the personalize fragment's call manager only when that
            // fragment is found. The dialog is dismissed either way.
            if (getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG) != null) {
                PersonalizeFragment personalizeFragment = ((PersonalizeFragment) getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG));
                UiHelper.getLogSink().logEvent(1321);
                personalizeFragment.getCallManager().executeCall(false, new AccountOrderPreferenceRequest(accountNumbers.toString()), false);
            }
            dismiss();
        });

        cancelButton = (MaterialButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_marketing_messages_button_close_txt));
        cancelButton.setOnClickListener(view1 -> dismiss());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setWrapContentSize();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //copy temporary order of accounts
        ArrayList<String> accountNumbers = new ArrayList<>();
        // Stores the order currently on screen, including moves not yet accepted, under the key
        // onCreateView reads on restore.
        for (int i = 0; i < accountsContainer.getChildCount(); i++) {
            String accountNumber = accountsContainer.getChildAt(i).getTag().toString();
            accountNumbers.add(accountNumber);
        }
        outState.putStringArrayList("com.dortevik.extra.TEMPORARY_ACCOUNTS_ORDER", accountNumbers);
    }
}

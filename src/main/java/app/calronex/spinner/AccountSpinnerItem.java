package app.calronex.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import core.model.transfers.AccountLabels;
import app.resources.ResourceResolver;
import app.util.DialogHelper;

/**
 * Spinner loader for AccountLabels payloads. Each row has three text lines: nickname, institution
 * name and account number.
 */
public class AccountSpinnerItem implements SpinnerComponent.DataLoader
{
    /**
     * {@inheritDoc}
     */
    @Override
    public View createView( Context context, ViewGroup parent )
    {
        //Inflate the container view
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).
                inflate( R.layout.list_item_account_to_account_from_or_to_account, parent, false );

        //Style the account name TextView
        TextView nicknameTextView = (TextView) view.findViewById(R.id.txt_account_nickname);
        // The nickname, institution and number views all use the same color alias. Only the number
        // view is colored through DialogHelper.
        nicknameTextView.setTextColor( ResourceResolver.instance.getColor2( R.string.alias_dashboard_transfersacctidfromcolor_txt ) );

        //Style the institution name TextView
        TextView institutionTextView = (TextView) view.findViewById(R.id.txt_account_institution_name);
        institutionTextView.setTextColor( ResourceResolver.instance.getColor2( R.string.alias_dashboard_transfersacctidfromcolor_txt ) );

        //Style the account number TextView
        TextView accountNumberTextView = (TextView) view.findViewById(R.id.txt_account_number);
        DialogHelper.applyTextColor( ResourceResolver.instance, R.string.alias_dashboard_transfersacctidfromcolor_txt, accountNumberTextView );

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindEmptyView( View view )
    {
        //Retrieve the Views
        LinearLayout accountListItemContainer = (LinearLayout) view;
        // The view must be the LinearLayout built by createView, otherwise the cast fails. Its ids
        // must resolve to TextViews.
        TextView nicknameTextView = (TextView) accountListItemContainer.findViewById( R.id.txt_account_nickname );
        TextView institutionNameTextView = (TextView) accountListItemContainer.findViewById( R.id.txt_account_institution_name );
        TextView numberTextView = (TextView) accountListItemContainer.findViewById( R.id.txt_account_number );

        //Set the value for the account name, hide the institution name, and account number
        nicknameTextView.setText( ResourceResolver.instance.getTextValue( R.string.alias_io_form_dropdown_empty_text_txt ) );
        // Only the empty-text placeholder stays visible in the nickname slot.
        institutionNameTextView.setVisibility( View.GONE );
        numberTextView.setVisibility( View.GONE );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindView( Object payload, View view )
    {
        //Convert the payload to an Account
        AccountLabels accountLabels = (AccountLabels) payload;

        //Retrieve the Views
        LinearLayout viewAccountListItem = (LinearLayout) view;
        // The payload must be an AccountLabels, or the cast above throws ClassCastException.
        TextView nicknameTextView = (TextView) viewAccountListItem.findViewById( R.id.txt_account_nickname );
        TextView institutionNameTextView = (TextView) viewAccountListItem.findViewById( R.id.txt_account_institution_name );
        TextView numberTextView = (TextView) viewAccountListItem.findViewById( R.id.txt_account_number );

        //Hide everything before we set the desired values
        nicknameTextView.setVisibility( View.GONE );
        // Both labels start hidden so a recycled row never keeps a nickname or institution from an
        // earlier payload. At most one of the two ends up visible.
        institutionNameTextView.setVisibility( View.GONE );

        //Retrieve the account name and institution name from the label data provided
        String accountName = accountLabels.nickname;
        // The nickname wins over the institution name. The institution is shown only when the
        // nickname is null or empty. For example, nickname "" with institution "Bank" shows
        // "Bank".
        String institutionName = accountLabels.institutionName;

        //Check if we have an account name
        if ( accountName != null && !accountName.isEmpty() )
        {
            //Show and set the account name value
            nicknameTextView.setVisibility( View.VISIBLE );
            // This branch never shows the institution name, even when it is set.
            nicknameTextView.setText( accountName );
        }
        //The account did not have a name label
        else
        {
            //Hide the account name
            nicknameTextView.setVisibility( View.GONE );

            //Check if we have an institution name
            if ( institutionName != null && !institutionName.isEmpty() )
            {
                //Show and set the institution name value
                institutionNameTextView.setVisibility( View.VISIBLE );
                institutionNameTextView.setText( institutionName );
            }
            //The account did not have an institution name
            else
            {
                //Hide the institution name
                institutionNameTextView.setVisibility( View.GONE );
            }
        }

        //Set the account number
        numberTextView.setVisibility( View.VISIBLE );
        numberTextView.setText( accountLabels.number );
    }
}

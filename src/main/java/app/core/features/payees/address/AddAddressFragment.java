/*
 * Builds the Add Address header rows from text resources and the date passed in the fragment
 * arguments.
 */
package app.core.features.payees.address;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.core.widgets.fragments.rows.RowFragment;
import app.core.widgets.fragments.rows.adapter.items.HeaderRow;

/**
 * Shows the Add Address disclaimer followed by the address and date rows.
 */
public class AddAddressFragment extends RowFragment {
  public static final String TAG = AddAddressFragment.class.getCanonicalName();

  @Override public void addHeaderRows() {
    // getArguments must be non-null; a missing key yields a null date, which the last row then
    // shows.
    String date = getArguments().getString("com.dortevik.extra.DATE");

    String disclaimerTitle = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_add_address_disclaimer_title_txt);
    String disclaimerBody = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_add_address_disclaimer_message_txt);
    HeaderRow headerRow = new HeaderRow();
    headerRow.type = HeaderRow.RowType.HEADER_VIEW;
    headerRow.title = disclaimerTitle;
    headerRow.message = disclaimerBody;
    // The disclaimer goes at the current end of the list, and notifyItemRangeInserted(size, 1)
    // reports just that position; with three rows already present it reports an insert at position
    // 3.
    int size = adapter.items.size();
    adapter.items.add(headerRow);
    adapter.notifyItemRangeInserted(size, 1);

    String titleOne = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_add_address_address_title_txt);
    String titleTxt = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_add_address_address_message_txt);
    // The address and date rows follow through addRow, so they sit after the disclaimer.
    addRow(titleOne, titleTxt);
    String dateTitle = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_add_address_date_title_txt);
    String dateTxt = date;
    addRow(dateTitle, dateTxt);
  }
}

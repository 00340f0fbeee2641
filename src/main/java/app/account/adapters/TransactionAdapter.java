package app.account.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.PopupMenu;

import com.dortevik.app.depositimages.DepositImagesActivity;
import com.dortevik.firstunited.R;

import app.core.api.model.response.ApiResponse2;
import app.ui.util.UiHelper;
import app.model.transaction.DepositRecord;
import app.requests.TransactionImageRequest;
import app.resources.ResourceResolver;
import app.accounts.details.AccountDetailsFragment;
import app.account.filters.TransactionFilter;
import app.widget.list.BaseListAdapter;
import app.crash.CrashReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter over DepositRecord rows. The shown list is only ever replaced through
 * TransactionFilter, which publishes asynchronously, so items can lag behind the last setItems
 * call while loading is true.
 */
public class TransactionAdapter extends BaseListAdapter implements Filterable
{
    /**
     * Keyed by transaction id, this map holds only pending changes: boxes whose state differs from
     * the record's stored attended flag. The mark-attended bar is shown while it is non-empty.
     */
    public HashMap<String, Boolean> checkedStates;

    /** Filter applied to the transaction list */
    public TransactionFilter filter;

    /** Whether dataset is filtered, but still see as loading until async results publish*/
    public boolean loading;

    /** The fragment containing this adapter.*/
    public AccountDetailsFragment fragment;


    public TransactionAdapter()
    {
        // This goes through the override below, so items becomes an empty list, the filter is
        // created and a first filter pass is queued. loading stays true until that pass publishes.
        setItems(null);
        checkedStates = new HashMap<>();
    }

    /***
     * Handle showing/hiding of transaction details
     *
     * @param transaction the transaction
     * @param event the view that triggered the event
     */
    public void toggleDetail(DepositRecord transaction, View event)
    {
        // The flag lives on the record, not the view, so it survives row recycling and any
        // refilter that keeps the same record objects.
        transaction.expanded = !transaction.expanded;
        notifyDataSetChanged();
    }

    /***
     * Open deposit images for this transaction
     *
     * @param item the transaction
     * @param event the view that triggered the event
     */
    public void openDepositImages(DepositRecord item, View event)
    {
        //populate transaction and start new intent
        Intent intent = new Intent(fragment.getActivity(), DepositImagesActivity.class);
        // putExtra only accepts the record because DepositRecord is Parcelable or Serializable.
        intent.putExtra("com.dortevik.extra.DEPOSIT_IMAGES_TRANSACTION", item);
        intent.putExtra("com.dortevik.extra.ACCOUNT_ID_FORMATTED", fragment.selectedAccount.formattedId);
        fragment.startActivity(intent);
    }

    /**
     * When a result is complete, update the display with the results
     */
    public void onImageResponse(DepositRecord item, TransactionViewHolder holder,
                                    ApiResponse2 result) {
        // Unsuccessful responses are ignored; the row keeps whatever it showed before.
        if(result.isSuccessful()) {

            JSONObject imagesResult = null;

            try {
                // A body that is not a JSON object is logged and nothing is shown.
                imagesResult = new JSONObject(result.getBody());
            } catch (JSONException ex) {

                ex.printStackTrace();

                CrashReporter.logException(ex, Collections
                        .singletonMap("Exception getDataRow ",
                                      (TransactionAdapter.class.getCanonicalName())));
                return;
            }

            try {
                // Both keys are required. If "B" is missing, frontImage is already stored but the
                // preview stays hidden, because the catch below skips the rest.
                item.frontImage = imagesResult.getString("F");
                item.backImage = imagesResult.getString("B");

                // show the image view
                holder.imageLayout
                        .setVisibility(View.VISIBLE);

                // set the image for the preview
                Bitmap checkImage = UiHelper
                        .decodeBase64Bitmap(item.frontImage);
                // Only the front image is previewed; the back image is kept on the record.
                holder.imageView.setImageBitmap(checkImage);
            } catch (JSONException ex) {

                CrashReporter.logException(ex, Collections
                        .singletonMap("Exception getDataRow ",
                                      (TransactionAdapter.class.getCanonicalName())));
            }

        }
    }

    /**
     * Handle selected state change.
     *
     * @param position the row position
     * @param holder the row view holder
     * @param event the view that triggers the event
     */
    public void onCheckChanged(int position, TransactionViewHolder holder, View event)
    {
        // position indexes the filtered list, which publishResults replaces.
        DepositRecord transaction = (DepositRecord) getItem(position);
        boolean isChecked = holder.checkBox.isChecked();

        // A box put back to its stored state is dropped rather than stored. Example: attended is
        // false, the user ticks it and put(id, true) runs; unticking it removes the entry again.
        if(isChecked == transaction.attended) {
            checkedStates.remove(transaction.id);
        } else {
            checkedStates.put(transaction.id, isChecked);
        }

        // See if there are checked transactions
        if (checkedStates.size() > 0) {
            fragment.showMarkAttendedBar();
        } else {
            fragment.hideMarkAttendedBar();
            // keep the focus on the check box
            if(!holder.checkBox.hasFocus()) {
                holder.checkBox.requestFocus();
            }
        }


    }

    /**
     * Show the item action menu.
     *
     * @param holder the row view holder
     * @param transaction the transaction
     * @param event the view that triggered the event
     */
    public void showItemMenu(TransactionViewHolder holder, final DepositRecord transaction,
                             View event)
    {
        // The menu is rebuilt on every call, so its entries always reflect the transaction's
        // current flags.
        PopupMenu menu = new PopupMenu(fragment.getActivity(), holder.menuAnchor);

        // add detail show/hide menu item
        if (transaction.expanded) {
            // Both branches toggle the same flag; only the label differs with the current state.
            menu.getMenu()
                    .add(ResourceResolver.instance.getTextValue(R.string.alias_accountpane_hide_detail_txt))
                    .setOnMenuItemClickListener(item -> {
                        // update and save transaction state
                        transaction.expanded = !transaction.expanded;
                        notifyDataSetChanged();

                        return true;
                    });
        } else {
            menu.getMenu()
                    .add(ResourceResolver.instance.getTextValue(R.string.alias_accountpane_show_detail_txt))
                    .setOnMenuItemClickListener(item -> {
                        // update and save transaction state
                        transaction.expanded = !transaction.expanded;
                        notifyDataSetChanged();

                        return true;
                    });
        }

        //add attach image menu item
        if(ResourceResolver.instance.getBooleanOr(R.string.alias_accountdetails_is_transaction_images_enabled_bol, false)
                && !transaction.imageLocked) {
            MenuItem imageItem;
            // Image entries need the feature flag (false when the key is absent) and an unlocked
            // transaction. An already attached image turns "attach" into "review".
            if(transaction.hasAttachedImage) {
                imageItem = menu.getMenu().add(ResourceResolver.instance.getTextValue(
                        R.string.alias_accountpane_review_attached_image_txt));
                imageItem.setOnMenuItemClickListener(menuItem -> {

                    //log event
                    UiHelper.getLogSink().logEvent(2116);

                    // store the item and request its attached images
                    fragment.selectedTransaction = transaction;
                    // The request carries only the id, so the record itself is stored on the
                    // fragment before dispatching.
                    fragment.getCallManager().executeCall(false,
                            new TransactionImageRequest(transaction.id), false);

                    return true;
                });

            } else {
                imageItem = menu.getMenu().add(ResourceResolver.instance.getTextValue(
                        R.string.alias_accountpane_attach_image_txt));
                imageItem.setOnMenuItemClickListener(m -> {

                    //log event
                    UiHelper.getLogSink().logEvent(2115);

                    //store the item to be updated on the image captured and select image source
                    fragment.selectedTransaction = transaction;
                    // The target record is stored on the fragment before the source sheet opens,
                    // since the sheet action receives no transaction.
                    fragment.bridge.showDialog(AccountDetailsFragment.AttachImageSheetConfig.ATTACH_IMAGE,
                                         new AccountDetailsFragment.AttachImageAction());

                    return true;
                });

            }
        }

        //add review image menu item
        if(ResourceResolver.instance.getBooleanOr(R.string.alias_is_checkimage_enabled, false)
                && transaction.checkImage.length() > 0) {
            // This entry also needs a non-empty checkImage string on the record.
            menu.getMenu().add(ResourceResolver.instance.getTextValue(
                    R.string.alias_accountpane_review_check_image_txt))
                    .setOnMenuItemClickListener(item -> {
                        // log the item selected
                        UiHelper.getLogSink().logEvent(1229);

                        // start the review image activity
                        fragment.openDepositImageViewer(transaction);

                        return true;
                    });
        }

        menu.show();
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent)
    {
        return TransactionViewHolder.getView(this, position, convertView, parent);
    }

    /**
     * @see BaseListAdapter#setItems(List)
     */
    @Override
    public void setItems(List items)
    {
        // clear list and update views if new list is null or empty
        if (items == null || items.size() == 0) {
            // Null or empty input clears the rows at once instead of waiting for the asynchronous
            // filter, which still runs below with the same input.
            this.items = new ArrayList<>();
            notifyDataSetChanged();
        }
        // note that a loading is occurring
        loading = true;
        // filter items with a new or empty list
        TransactionFilter filter = getFilter();
        // The filter reruns with the last constraint it saw, so an active search also applies to
        // newly loaded data.
        filter.items = items;
        filter.filter(filter.constraint);
    }

    /**
     * Called when the review check image link is clicked
     *
     * @param transaction the transaction associated with this button
     * @param event the event that triggered this action
     */
    public void onReviewClick(DepositRecord transaction, View event)
    {
        // start the review image activity
        fragment.openDepositImageViewer(transaction);
    }

    /**
     * @see Filterable#getFilter()
     */
    @Override
    public TransactionFilter getFilter()
    {
        // The filter is created once and reused, so its saved constraint persists across setItems
        // calls.
        if (filter == null) {
            filter = new TransactionFilter(this);
        }
        return filter;
    }
}

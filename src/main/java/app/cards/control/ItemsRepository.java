package app.cards.control;

import androidx.fragment.app.FragmentManager;

import com.dortevik.firstunited.R;

import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.resources.ResourceResolver;
import rx.functions.Action1;

/**
 * The prompt that asks before a card is switched on or off. Items sent to listener open it for
 * that card; the answer comes from the dialog's results with the card as its item.
 */
public class ItemsRepository {

    public static final String TAG = "com.dortevik.DIALOG_FRAGMENT_TOGGLE_CARD";

    public final ConfirmDialog dialog;
    public final Action1<Item> listener;

    public ItemsRepository(final FragmentManager fragmentManager) {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
        builder.cancelable = true;
        builder.setPositiveButton(R.string.alias_global_usermsgbuttonconfirm_txt);
        builder.setNegativeButton(R.string.alias_global_usermsgbuttoncancel_txt);
        dialog = ConfirmDialog.create(fragmentManager, TAG, builder);
        listener = item -> {
            dialog.getOptions().message = ResourceResolver.instance.getTextValue(item.enabled
                    ? R.string.alias_cards_userprompttoggleoff_txt
                    : R.string.alias_cards_userprompttoggleon_txt);
            dialog.setItem(item);
            dialog.show(fragmentManager);
        };
    }
}

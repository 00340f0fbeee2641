/*
 * Binds payees into history list rows, showing each payee's name and address. Phone addresses are
 * reformatted when their length matches a known pattern.
 */
package app.p2p.list;

import androidx.recyclerview.widget.RecyclerView;

import app.core.data.model.p2p.Payee;
import app.core.data.model.p2p.RecipientType;
import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;

import java.util.List;

public class PayeeAdapter extends HistoryListAdapter<Payee> {

    public PayeeAdapter(List<Payee> items) {
        super(items);
        itemType = ItemType.PAYEE;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Payee item) {
        final Payee payee = item;
        final PayeeViewHolder payeeViewHolder = (PayeeViewHolder) holder;

        payeeViewHolder.nameView.setText(payee.name);

        String addressString = payee.address;
        // Only phone payees are reformatted. When formatPhoneNumber returns null, the raw address
        // is shown unchanged. payee.type must be non-null for this equals call.
        if (payee.type.equals(RecipientType.PHONE)) {
            String formattedAddress = formatPhoneNumber(addressString);
            if (formattedAddress != null) {
                addressString = formattedAddress;
            }
        }
        payeeViewHolder.setAddress(addressString);

        payeeViewHolder.setClickable(true);
    }

    /**
     * Splits the string by its length alone. From 5551234567, length 10 gives (555) 123-4567.
     * Length 7 gives 555-1234 style and 11 gives 1 (555) 123-4567 style. Length 12 puts a plus
     * sign before two leading digits, then uses the same grouping. Any other length returns null,
     * and a null argument throws on length().
     */
    public static String formatPhoneNumber(String phoneNumber) {
        String formattedNumber = null;
        // The characters are never checked to be digits; only the count picks the pattern.
        switch (phoneNumber.length()) {
            case 7:
                formattedNumber =
                        String.format("%s-%s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 7));
                break;
            case 10:
                formattedNumber =
                        String.format("(%s) %s-%s",
                                phoneNumber.substring(0, 3), phoneNumber.substring(3, 6), phoneNumber.substring(6, 10));
                break;
            case 11:
                formattedNumber =
                        String.format("%s (%s) %s-%s",
                                phoneNumber.substring(0, 1), phoneNumber.substring(1, 4), phoneNumber.substring(4, 7), phoneNumber.substring(7, 11));
                break;
            case 12:
                formattedNumber =
                        String.format("+%s (%s) %s-%s",
                                phoneNumber.substring(0, 2), phoneNumber.substring(2, 5), phoneNumber.substring(5, 8), phoneNumber.substring(8, 12));
                break;
        }
        return formattedNumber;
    }
}

package app.core.features.payees.views.history;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import app.resources.ResourceResolver;
import e.f.f.j.transfers.AccountData;
import e.f.f.j.transfers.Payment;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.util.List;

/**
 * Binds payment rows in the history list. Each item must be a Payment and each holder a
 * TransferViewHolder.
 */
public class TransferListAdapter extends HistoryListAdapter {

  public TransferListAdapter(List items) {
    super(items);
    itemType = ItemType.TRANSFER;
  }

  @Override public void bindView(RecyclerView.ViewHolder holder, Object itemData) {
    Payment payment = (Payment) itemData;
    TransferViewHolder itemHolder = (TransferViewHolder) holder;
    // The fallback to payee name plus the transfer's account number needs both an empty own
    // account number and a non-null transfer. Otherwise the payment's own account number is used,
    // even when empty.
    String title = TextUtils.isEmpty(payment.accountNumber)
        && payment.transfer != null ?
        payment.payeeName + " " + payment.transfer.accountNumber :
        payment.accountNumber;
    itemHolder.titleView.setText(title);
    itemHolder.setMemo(payment.memo);
    itemHolder.setAmount(MoneyParser.format(payment.amount));
    StringBuilder builder;

    // Recurrence text appears only for approved payments whose transfer's first installment has a
    // recurrence. Unapproved payments always clear it.
    if (payment.approved) {
      itemHolder.setApproved(true);
      if (payment.transfer != null && payment.transfer.hasInstallments()
          && payment.transfer.installments.get(0).recurrence != null) {
        builder = new StringBuilder();
        DialogHelper.appendResource(ResourceResolver.instance,
            R.string.alias_history_item_label_recurrence_txt, builder, " ");
        String info = builder.append(payment.transfer.installments.get(0).recurrence.frequency.description).toString();
        itemHolder.setRecurrenceText(info);
      } else {
        itemHolder.setRecurrenceText(null);
      }
    } else {
      itemHolder.setApproved(false);
      itemHolder.setRecurrenceText(null);
    }

    // The delivery-date preference picks which date comes first. The transfer state's info must be
    // an AccountData. The primary date is always set, and the secondary only when its date is
    // non-null.
    if (((AccountData) App.sharedInstance.appConfig.transferState.info).preferences.deliveryDateFirst) {
      builder = new StringBuilder();
      DialogHelper.appendResource(ResourceResolver.instance,
          R.string.alias_payee_billpay_delivery_date_label_txt, builder, " ");
      itemHolder.setPrimaryDateText(builder.append(DateFormatter.format(payment.dueDate)).toString());
      if (payment.createdDate != null) {
        builder = new StringBuilder();
        DialogHelper.appendResource(ResourceResolver.instance,
            R.string.alias_payee_billpay_send_date_label_txt, builder, " ");
        itemHolder.setSecondaryDateText(builder.append(DateFormatter.format(payment.createdDate)).toString());
      }
    } else {
      builder = new StringBuilder();
      DialogHelper.appendResource(ResourceResolver.instance,
          R.string.alias_payee_billpay_send_date_label_txt, builder, " ");
      itemHolder.setPrimaryDateText(builder.append(DateFormatter.format(payment.createdDate)).toString());
      if (payment.dueDate != null) {
        builder = new StringBuilder();
        DialogHelper.appendResource(ResourceResolver.instance,
            R.string.alias_payee_billpay_delivery_date_label_txt, builder, " ");
        itemHolder.setSecondaryDateText(builder.append(DateFormatter.format(payment.dueDate)).toString());
      }
    }

    itemHolder.setActionVisible(true);
  }
}

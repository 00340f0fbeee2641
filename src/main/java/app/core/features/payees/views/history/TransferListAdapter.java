/*
 * Binds Payment records as transfer rows in a history list, with the same optional tap,
 * action-button and menu hooks as the payee list: each resolve method uses the public listener
 * when set and otherwise the HistoryListAdapter default. bindView fills the title, memo, amount,
 * approval and recurrence state, then orders the send and delivery dates by a flag read from the
 * app config.
 */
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

public class TransferListAdapter extends HistoryListAdapter<Payment> {
  /** Tap on a row. */
  public interface OnItemClickListener {
    void onItemClick(List<Payment> items, int position);
  }

  /** Tap on the row's action button. */
  public interface OnActionClickListener {
    void onActionClick(List<Payment> items, int position);
  }

  /** Fills the row's popup menu. */
  public interface OnItemMenuListener {
    void onItemMenu(android.widget.PopupMenu menu, List<Payment> items, int position);
  }

  public OnItemClickListener onItemClickListener;
  public OnActionClickListener onActionClickListener;
  public OnItemMenuListener onItemMenuListener;

  @Override protected app.history.listener.ItemClickListener<Payment> resolveClickListener() {
    return onItemClickListener != null ? onItemClickListener::onItemClick : super.resolveClickListener();
  }

  @Override protected app.history.listener.ItemClickListener<Payment> resolveActionListener() {
    return onActionClickListener != null ? onActionClickListener::onActionClick : super.resolveActionListener();
  }

  @Override protected app.history.listener.PopupMenuCallback<Payment> resolveMenuCallback() {
    return onItemMenuListener != null
        ? (menu, items, position) -> onItemMenuListener.onItemMenu(menu, items, position)
        : super.resolveMenuCallback();
  }


  public TransferListAdapter(List items) {
    super(items);
    // bindView casts every holder to TransferViewHolder, so rows of this TRANSFER type must be
    // created with that holder.
    itemType = ItemType.TRANSFER;
  }

  @Override public void bindView(RecyclerView.ViewHolder holder, Payment itemData) {
    Payment payment = itemData;
    TransferViewHolder itemHolder = (TransferViewHolder) holder;
    // An empty account number falls back to payee name plus the transfer's account number, but
    // only when a transfer exists; otherwise accountNumber is shown as it is. For example, an
    // empty accountNumber, payee Water Co and transfer account 5678 give Water Co 5678.
    String title = TextUtils.isEmpty(payment.accountNumber)
        && payment.transfer != null ?
        payment.payeeName + " " + payment.transfer.accountNumber :
        payment.accountNumber;
    itemHolder.titleView.setText(title);
    itemHolder.setMemo(payment.memo);
    itemHolder.setAmount(MoneyParser.format(payment.amount));
    StringBuilder builder;

    // Recurrence text appears only for approved payments whose transfer has a first installment
    // with a schedule; unapproved payments clear it along with the approved state, so a reused
    // holder keeps no stale text.
    if (payment.approved) {
      itemHolder.setApproved(true);
      if (payment.transfer != null && payment.transfer.hasInstallments()
          && payment.transfer.installments.get(0).schedule != null) {
        builder = new StringBuilder();
        DialogHelper.appendResource(ResourceResolver.instance,
            R.string.alias_history_item_label_recurrence_txt, builder, " ");
        String info = builder.append(payment.transfer.installments.get(0).schedule.frequency.label).toString();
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
    // non-null; otherwise the secondary line is hidden.
    if (App.sharedInstance.appConfig.locations.value.settings.enabled) {
      // Each date line starts a fresh StringBuilder because appendResource writes the label and
      // separator into the builder it is given.
      builder = new StringBuilder();
      DialogHelper.appendResource(ResourceResolver.instance,
          R.string.alias_payee_billpay_delivery_date_label_txt, builder, " ");
      itemHolder.setPrimaryDateText(builder.append(DateFormatter.format(payment.dueDate)).toString());
      if (payment.createdDate != null) {
        builder = new StringBuilder();
        DialogHelper.appendResource(ResourceResolver.instance,
            R.string.alias_payee_billpay_send_date_label_txt, builder, " ");
        itemHolder.setSecondaryDateText(builder.append(DateFormatter.format(payment.createdDate)).toString());
      } else {
        itemHolder.setSecondaryDateText(null);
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
      } else {
        itemHolder.setSecondaryDateText(null);
      }
    }

    // The action button is shown on every row; this adapter sets no action text.
    itemHolder.setActionVisible(true);
  }
}

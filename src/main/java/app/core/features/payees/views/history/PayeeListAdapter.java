/*
 * Binds Transfer records as payee rows in a history list and lets callers swap in their own tap,
 * action-button and menu handlers. Each resolve method returns the matching public listener when
 * it is set and otherwise the HistoryListAdapter default, so leaving a field null keeps the base
 * behavior.
 */
package app.core.features.payees.views.history;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import e.f.f.j.transfers.Transfer;
import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;
import app.resources.ResourceResolver;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.util.List;

public class PayeeListAdapter extends HistoryListAdapter<Transfer> {
  /** Tap on a row. */
  public interface OnItemClickListener {
    void onItemClick(List<Transfer> items, int position);
  }

  /** Tap on the row's action button. */
  public interface OnActionClickListener {
    void onActionClick(List<Transfer> items, int position);
  }

  /** Fills the row's popup menu. */
  public interface OnItemMenuListener {
    void onItemMenu(android.widget.PopupMenu menu, List<Transfer> items, int position);
  }

  public OnItemClickListener onItemClickListener;
  public OnActionClickListener onActionClickListener;
  public OnItemMenuListener onItemMenuListener;

  @Override protected app.history.listener.ItemClickListener<Transfer> resolveClickListener() {
    // The method reference adapts the listener's own interface to the base class's
    // ItemClickListener type.
    return onItemClickListener != null ? onItemClickListener::onItemClick : super.resolveClickListener();
  }

  @Override protected app.history.listener.ItemClickListener<Transfer> resolveActionListener() {
    return onActionClickListener != null ? onActionClickListener::onActionClick : super.resolveActionListener();
  }

  @Override protected app.history.listener.PopupMenuCallback<Transfer> resolveMenuCallback() {
    return onItemMenuListener != null
        ? (menu, items, position) -> onItemMenuListener.onItemMenu(menu, items, position)
        : super.resolveMenuCallback();
  }


  public PayeeListAdapter(List items) {
    super(items);
    // bindView casts every holder to PayeeViewHolder, so rows of this PAYEE type must be created
    // with that holder.
    itemType = ItemType.PAYEE;
  }

  @Override public void bindView(RecyclerView.ViewHolder holder, Transfer itemData) {
    Transfer payee = itemData;
    PayeeViewHolder itemHolder = (PayeeViewHolder) holder;
    // Without a routing number the title is bank name plus account number, such as Credit Union
    // 1234; with one, only the routing number is shown.
    String title = TextUtils.isEmpty(payee.routingNumber) ?
        payee.bankName + " " + payee.accountNumber : payee.routingNumber;
    itemHolder.titleView.setText(title);
    // The last-paid line needs both amount and created date and is built from builderOf with the
    // last label and a space, then the formatted amount, the on label and the formatted date, each
    // separated by a space; either value missing clears the subtitle so a reused holder keeps no
    // old text.
    if (payee.createdDate != null && payee.amount != null) {
      String lastTxt = ResourceResolver.instance.getTextValue(R.string.alias_history_item_label_last_paid_txt);
      String onTxt = ResourceResolver.instance.getTextValue(R.string.alias_history_item_label_on_txt);
      itemHolder.setSubtitle(DialogHelper.builderOf(lastTxt, " ")
          .append(MoneyParser.format(payee.amount))
          .append(" ").append(onTxt).append(" ")
          .append(DateFormatter.format(payee.createdDate))
          .toString());
    } else {
      itemHolder.setSubtitle(null);
    }

    // Only the first installment decides the edit, action icon and recurrence state, and
    // hasInstallments is checked before each get(0).
    if (payee.hasInstallments() && payee.installments.get(0).isRecurring()) {
      itemHolder.setEditVisible(true);
    } else {
      itemHolder.setEditVisible(false);
    }

    if (payee.hasInstallments() && payee.installments.get(0).isManual()) {
      itemHolder.actionIcon.setVisibility(View.VISIBLE);
    } else {
      itemHolder.actionIcon.setVisibility(View.GONE);
    }

    if (payee.hasInstallments() && payee.installments.get(0).isRecurring()) {
      // A recurring first installment without a schedule shows no recurrence text; with one, the
      // text is the recurrence label followed by the schedule frequency's label.
      if (payee.installments.get(0).schedule != null) {
        StringBuilder builder = new StringBuilder();
        DialogHelper.appendResource(ResourceResolver.instance, R.string.alias_history_item_label_recurrence_txt, builder, " ");
        String info = builder.append(payee.installments.get(0).schedule.frequency.label).toString();
        itemHolder.setRecurrenceText(info);
      } else {
        itemHolder.setRecurrenceText(null);
      }
    } else {
      itemHolder.setRecurrenceText(null);
    }

    // The action button shows the pay label on every row, whatever the installments.
    itemHolder.setActionVisible(true);
    itemHolder.setActionText(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_pay_txt));
  }
}

package app.fenberia.bridge.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import payments.model.Payment;

/**
 * Rows of the business payment history and approvals: the payee, the amount, the date and the
 * status (PaymentJsonParser keeps a payment's payee name in payee.requestEmail, its status in
 * batchId, an uploaded file's name in memo and its credits in feeAmount). A scheduled tax payment
 * (a payment wrapping its bill as recurrence) shows the bill's type, amount and date.
 */
public class ApprovalsAdapter extends HistoryListAdapter<Payment> {

    public ApprovalsAdapter(List<Payment> items) {
        super(items);
        itemType = ItemType.TRANSFER;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Payment payment) {
        TransferViewHolder row = (TransferViewHolder) holder;
        String title = payment.isLocked ? payment.memo
                : payment.hasPaymentRequest() ? payment.paymentRequest.reference
                : payment.payee != null ? payment.payee.requestEmail : null;
        BigDecimal amount = payment.isLocked ? payment.feeAmount
                : payment.hasPaymentRequest() ? payment.paymentRequest.amount : payment.total;
        Date date = payment.dueDate;
        if (payment.recurrence != null) {
            if (title == null && payment.recurrence.getType() != null) {
                title = payment.recurrence.getType().getName();
            }
            amount = amount != null ? amount : payment.recurrence.getAmount();
            date = date != null ? date : payment.recurrence.getDate();
        }
        row.titleView.setText(title);
        row.setAmount(amount == null ? null : MoneyParser.formatAmount(amount));
        row.setDate(date == null ? null : DateFormatter.formatDate(date));
        row.setStatus(payment.batchId);
        row.setRecurring(payment.isEditable);
        row.setMenuEnabled(true);
    }
}

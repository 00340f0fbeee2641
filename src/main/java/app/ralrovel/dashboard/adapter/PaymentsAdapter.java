package app.ralrovel.dashboard.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import e.f.f.j.payments.Payment;
import e.f.f.j.payments.StatementLimits;

/**
 * The merchant (RalroVel) payments list: a row per payment with the payer, amount, date and
 * status. A search ({@link #setSearchQuery}) or a filter ({@link #setFilter}) narrows the shown
 * items; {@link #backupItems} keeps the list from before them and {@link #allItems} the list the
 * search runs on.
 */
public class PaymentsAdapter extends HistoryListAdapter<Payment> {

    /** The items as they were before the current filter or search. */
    public List<Payment> backupItems = new ArrayList<>();
    /** The items a search looks through (the filtered list while a filter is on). */
    public List<Payment> allItems = new ArrayList<>();
    public boolean searching;
    public boolean filtered;

    public PaymentsAdapter(List<Payment> items) {
        super(items);
        itemType = ItemType.TRANSFER;
        allItems = new ArrayList<>(items);
    }

    /** Shows these items (a copy) and makes them the list searches and filters start from. */
    public void replaceItems(List<Payment> payments) {
        List<Payment> copy = payments == null ? new ArrayList<Payment>() : new ArrayList<>(payments);
        allItems = new ArrayList<>(copy);
        setItems(copy);
        notifyDataSetChanged();
    }

    /** Shows the items whose payer, invoice, description or amount contains the query. */
    public void setSearchQuery(CharSequence query) {
        if (query == null || query.length() == 0) {
            return;
        }
        if (!searching && !filtered) {
            backupItems = new ArrayList<>(items);
        }
        String needle = query.toString().toLowerCase(Locale.US);
        List<Payment> result = new ArrayList<>();
        for (Payment payment : allItems) {
            if (contains(payerName(payment), needle) || contains(payment.invoiceNumber, needle)
                    || contains(payment.description, needle)
                    || contains(MoneyParser.formatPlain(payment.amount), needle)) {
                result.add(payment);
            }
        }
        searching = true;
        setItems(result);
        notifyDataSetChanged();
    }

    /** Shows the items that match the filter's name, status, amount range and dates. */
    public void setFilter(StatementLimits filter) {
        if (filter == null) {
            return;
        }
        if (!searching && !filtered) {
            backupItems = new ArrayList<>(items);
        }
        List<Payment> result = new ArrayList<>();
        for (Payment payment : allItems) {
            if (matches(filter, payment)) {
                result.add(payment);
            }
        }
        filtered = true;
        allItems = new ArrayList<>(result);
        setItems(result);
        notifyDataSetChanged();
    }

    public static boolean matches(StatementLimits filter, Payment payment) {
        if (filter.name != null && filter.name.value != null && !filter.name.value.isEmpty()
                && !contains(payerName(payment), filter.name.value.toLowerCase(Locale.US))) {
            return false;
        }
        if (filter.status != null && filter.status.value != null && !filter.status.value.isEmpty()
                && !filter.status.value.equalsIgnoreCase(payment.status)) {
            return false;
        }
        BigDecimal amount = payment.amount;
        if (filter.amount != null && amount != null) {
            if (filter.amount.loAmount != null && amount.compareTo(filter.amount.loAmount) < 0) {
                return false;
            }
            if (filter.amount.hiAmount != null && amount.compareTo(filter.amount.hiAmount) > 0) {
                return false;
            }
        }
        Date date = payment.date;
        if (filter.date != null && date != null) {
            if (filter.date.specificDate != null && !DateFormatter.toDateKey(date).equals(DateFormatter.toDateKey(filter.date.specificDate))) {
                return false;
            }
            if (filter.date.startDate != null && date.before(filter.date.startDate)) {
                return false;
            }
            if (filter.date.endDate != null && date.after(filter.date.endDate)) {
                return false;
            }
        }
        return true;
    }

    static String payerName(Payment payment) {
        if (payment.payer != null) {
            String first = payment.payer.firstName == null ? "" : payment.payer.firstName;
            String last = payment.payer.lastName == null ? "" : payment.payer.lastName;
            return (first + " " + last).trim();
        }
        return payment.statement == null ? null : payment.statement.name;
    }

    static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.US).contains(needle);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Payment payment) {
        TransferViewHolder row = (TransferViewHolder) holder;
        row.titleView.setText(payment.statement != null ? payment.statement.name : payerName(payment));
        row.setAmount(payment.amount == null ? null : MoneyParser.formatAmount(payment.amount));
        row.setDate(payment.date == null ? null : DateFormatter.formatDate(payment.date));
        row.setStatus(payment.status);
        row.setDescription(payment.invoiceNumber);
        row.setRecurring(payment.schedule != null && payment.schedule.frequency != null && !payment.schedule.frequency.oneTime);
        row.setMenuEnabled(true);
    }
}

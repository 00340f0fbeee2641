/*
 * Wraps one inflated payee row. The constructor resolves each child view once, and the public
 * setters route through two private helpers that pair content with visibility, so callers never
 * set visibility by hand. Several names lead to one view: three setters write the subtitle line
 * and two write the type line, so within one bind the last call decides what shows.
 */
package app.history.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

/**
 * A history row of one payee: the name, its account and type, a detail, the last payment, the
 * recurrence and status lines, and an action button (e.g. "Pay"). A text setter given null hides
 * its line.
 */
public class PayeeViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    /**
     * titleText, title, nameText and nameView all hold this same TextView, so text set through any
     * of them lands in one line.
     */
    public final TextView titleText;
    public final TextView title;
    public final TextView nameText;
    public final TextView nameView;
    public final TextView subtitleView;
    public final TextView accountView;
    public final TextView typeView;
    public final TextView detailView;
    public final TextView lastPaymentView;
    public final TextView recurrenceView;
    public final TextView statusView;
    public final View recurringIcon;
    public final View editIcon;
    public final TextView actionView;
    public final View actionIcon;
    public final View menuView;

    public PayeeViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.history_title);
        titleText = titleView;
        title = titleView;
        nameText = titleView;
        nameView = titleView;
        subtitleView = itemView.findViewById(R.id.history_subtitle);
        accountView = itemView.findViewById(R.id.history_account);
        typeView = itemView.findViewById(R.id.history_type);
        detailView = itemView.findViewById(R.id.history_description);
        lastPaymentView = itemView.findViewById(R.id.history_last_payment);
        recurrenceView = itemView.findViewById(R.id.history_recurrence);
        statusView = itemView.findViewById(R.id.history_status);
        recurringIcon = itemView.findViewById(R.id.history_recurring_icon);
        editIcon = itemView.findViewById(R.id.history_edit_icon);
        actionView = itemView.findViewById(R.id.history_action);
        // actionIcon is not a separate view: it is the action TextView, so hiding either one hides
        // both.
        actionIcon = actionView;
        menuView = itemView.findViewById(R.id.history_menu);
    }

    public static PayeeViewHolder create(ViewGroup parent) {
        return new PayeeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item_payee, parent, false));
    }

    /**
     * Writes the text before the visibility; an empty string stays visible as a blank line, and
     * only null hides it.
     */
    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view gives up its space and the lines below close
     * up.
     */
    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * setSubtitle, setAddress and setAlias share this line; for example setAddress followed by
     * setAlias shows only the alias.
     */
    public void setSubtitle(CharSequence text) { show(subtitleView, text); }
    public void setAddress(CharSequence text) { show(subtitleView, text); }
    public void setAlias(CharSequence text) { show(subtitleView, text); }
    public void setAccountNumber(CharSequence text) { show(accountView, text); }
    public void setTypeText(CharSequence text) { show(typeView, text); }
    public void setTypeLabel(CharSequence text) { show(typeView, text); }
    public void setDetail(CharSequence text) { show(detailView, text); }
    /**
     * Changes visibility only and keeps the text; a later setDetail with non-null text shows the
     * line again.
     */
    public void setDetailVisible(boolean visible) { show(detailView, visible); }
    public void setLastPaymentText(CharSequence text) { show(lastPaymentView, text); }
    public void setRecurrenceText(CharSequence text) { show(recurrenceView, text); }
    public void setRecurring(boolean recurring) { show(recurringIcon, recurring); }
    public void setStatus(CharSequence text) { show(statusView, text); }
    public void setEditVisible(boolean visible) { show(editIcon, visible); }
    /**
     * Unlike the other text setters, this leaves visibility alone, so null text gives an empty but
     * still visible action; only setActionVisible hides it.
     */
    public void setActionText(CharSequence text) { actionView.setText(text); }
    public void setActionVisible(boolean visible) { show(actionView, visible); }
    /**
     * Disabling hides the menu with GONE rather than greying it out.
     */
    public void setMenuEnabled(boolean enabled) { show(menuView, enabled); }

    /** Whether a tap on the row does anything (the row shows as pressable). */
    public void setClickable(boolean clickable) {
        // Sets only the row's own clickable flag; the child views are not changed.
        itemView.setClickable(clickable);
    }
}

/*
 * Wraps one inflated transfer row. The constructor resolves each child view once, and the many
 * public setters are thin aliases that hand off to the two public static helpers setText and
 * setVisible. Several setters share one view: six write the first date line and four write the
 * description, so within one bind whichever runs last decides what shows. Because the helpers are
 * static and take any view, the same text-and-visibility pairing can be applied to views outside
 * this holder.
 */
package app.history.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

/**
 * A history row of one transfer or payment: a title, an amount, up to two date lines, a status,
 * a description and the recurrence. A text setter given null hides its line.
 */
public class TransferViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    /**
     * title, titleText, nameText and payeeText are the same TextView as titleView, not separate
     * lines.
     */
    public final TextView title;
    public final TextView titleText;
    public final TextView nameText;
    public final TextView payeeText;
    public final TextView summary;
    public final TextView amountView;
    public final TextView dateView;
    public final TextView secondDateView;
    public final TextView statusView;
    public final TextView descriptionView;
    public final TextView recurrenceView;
    public final TextView scheduledView;
    public final View recurringIcon;
    public final View approvedIcon;
    public final View detailsContainer;
    public final View cancelButton;
    public final View actionView;
    public final View menuView;
    public final View divider;

    public TransferViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.history_title);
        title = titleView;
        titleText = titleView;
        nameText = titleView;
        payeeText = titleView;
        summary = itemView.findViewById(R.id.history_summary);
        amountView = itemView.findViewById(R.id.history_amount);
        dateView = itemView.findViewById(R.id.history_date);
        secondDateView = itemView.findViewById(R.id.history_second_date);
        statusView = itemView.findViewById(R.id.history_status);
        descriptionView = itemView.findViewById(R.id.history_description);
        recurrenceView = itemView.findViewById(R.id.history_recurrence);
        scheduledView = itemView.findViewById(R.id.history_scheduled);
        recurringIcon = itemView.findViewById(R.id.history_recurring_icon);
        approvedIcon = itemView.findViewById(R.id.history_approved_icon);
        detailsContainer = itemView.findViewById(R.id.history_details);
        cancelButton = itemView.findViewById(R.id.history_cancel_button);
        actionView = itemView.findViewById(R.id.history_action);
        menuView = itemView.findViewById(R.id.history_menu);
        divider = itemView.findViewById(R.id.history_divider);
    }

    /**
     * Inflates the transfer row layout into a new holder.
     */
    public static TransferViewHolder create(ViewGroup parent) {
        // attachToRoot is false, so the RecyclerView attaches the row when it lays it out.
        return new TransferViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item_transfer, parent, false));
    }

    /**
     * Writes the text first, then shows the view only for non-null text; an empty string leaves a
     * visible blank line.
     */
    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view frees its space in the layout.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAmount(CharSequence amount) {
        setText(amountView, amount);
    }

    public void setAmountText(CharSequence amount) {
        setText(amountView, amount);
    }

    /**
     * Visibility only; the text stays, and a later setAmount with non-null text makes the amount
     * visible again.
     */
    public void setAmountVisible(boolean visible) {
        setVisible(amountView, visible);
    }

    public void setDate(CharSequence date) {
        setText(dateView, date);
    }

    public void setDateText(CharSequence date) {
        setText(dateView, date);
    }

    public void setFirstDateText(CharSequence date) {
        setText(dateView, date);
    }

    public void setPrimaryDateText(CharSequence date) {
        setText(dateView, date);
    }

    /**
     * Despite its name this writes the first date line, the same view that setDate and setSentDate
     * use.
     */
    public void setPrimaryText(CharSequence text) {
        setText(dateView, text);
    }

    public void setSentDate(CharSequence date) {
        setText(dateView, date);
    }

    public void setDateVisible(boolean visible) {
        setVisible(dateView, visible);
    }

    public void setSecondDateText(CharSequence date) {
        setText(secondDateView, date);
    }

    public void setSecondaryDateText(CharSequence date) {
        setText(secondDateView, date);
    }

    /**
     * Writes the second date line, shared with setSecondDateText, setSecondaryDateText and
     * setDeliveryDate.
     */
    public void setSecondaryText(CharSequence text) {
        setText(secondDateView, text);
    }

    public void setDeliveryDate(CharSequence date) {
        setText(secondDateView, date);
    }

    public void setStatus(CharSequence status) {
        setText(statusView, status);
    }

    public void setStatusText(CharSequence status) {
        setText(statusView, status);
    }

    /**
     * The direction shares the status line, so setting a direction replaces the status and the
     * reverse.
     */
    public void setDirection(CharSequence direction) {
        setText(statusView, direction);
    }

    public void setDescription(CharSequence description) {
        setText(descriptionView, description);
    }

    /**
     * Subtitle, detail and memo all go to the description line, so only one of them can show at a
     * time.
     */
    public void setSubtitle(CharSequence subtitle) {
        setText(descriptionView, subtitle);
    }

    public void setDetail(CharSequence detail) {
        setText(descriptionView, detail);
    }

    public void setMemo(CharSequence memo) {
        setText(descriptionView, memo);
    }

    /**
     * Toggles detailsContainer, not the description line that setDetail writes; the two are
     * controlled separately.
     */
    public void setDetailVisible(boolean visible) {
        setVisible(detailsContainer, visible);
    }

    public void setDetailsVisible(boolean visible) {
        setVisible(detailsContainer, visible);
    }

    public void setRecurrence(CharSequence recurrence) {
        setText(recurrenceView, recurrence);
    }

    public void setRecurrenceText(CharSequence recurrence) {
        setText(recurrenceView, recurrence);
    }

    /**
     * Toggles only the icon; the recurrence text line is set on its own through setRecurrence.
     */
    public void setRecurring(boolean recurring) {
        setVisible(recurringIcon, recurring);
    }

    public void setRecurringVisible(boolean recurring) {
        setVisible(recurringIcon, recurring);
    }

    public void setScheduledText(CharSequence scheduled) {
        setText(scheduledView, scheduled);
    }

    public void setScheduledVisible(boolean visible) {
        setVisible(scheduledView, visible);
    }

    public void setApproved(boolean approved) {
        setVisible(approvedIcon, approved);
    }

    public void setActionVisible(boolean visible) {
        setVisible(actionView, visible);
    }

    /**
     * Hides the menu view with GONE rather than disabling it.
     */
    public void setMenuEnabled(boolean enabled) {
        setVisible(menuView, enabled);
    }

    /**
     * Sets only the clickable flag of the whole row; the child views keep their own settings.
     */
    public void setClickable(boolean clickable) {
        itemView.setClickable(clickable);
    }

    /**
     * Hides the divider with GONE, so its space is freed too.
     */
    public void setDividerVisible(boolean visible) {
        setVisible(divider, visible);
    }
}

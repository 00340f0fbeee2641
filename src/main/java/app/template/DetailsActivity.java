package app.template;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import app.core.util.format.DateFormatter;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.RecurringSchedule;

import app.core.util.format.MoneyParser;
import e.f.f.j.account.AccountSummary;
import app.main.ui.template.model.ActionItem;
import app.main.ui.template.model.DetailRow;
import app.navigation.BaseActivity;
import app.resources.ResourceResolver;
import app.template.list.FooterBinder;
import app.template.list.ItemAdapter;

/**
 * Base of the review, confirm and submit screens: a header with the screen title, a list of
 * label/value rows and a footer of action buttons. Subclasses fill the screen in
 * {@link #populateDetails()} (or one of the other populate hooks), which runs once from
 * onCreate after the onAfterCreate hook, followed by {@link #addActionButtons()}.
 */
public abstract class DetailsActivity extends BaseActivity {

    public final ItemAdapter itemAdapter = new ItemAdapter();
    public FooterBinder footer;
    public RecyclerView listView;
    public TextView headerTitle;
    public TextView headerSubtitle;
    public TextView headerStatus;
    public TextView headerMessage;

    /** Builds the screen once BaseActivity's onCreate has run the screens' own onAfterCreate hook (e.g. their dialogs). */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.template_details);
        headerTitle = findViewById(R.id.template_header_title);
        headerSubtitle = findViewById(R.id.template_header_subtitle);
        headerStatus = findViewById(R.id.template_header_status);
        headerMessage = findViewById(R.id.template_header_message);
        listView = findViewById(R.id.template_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(itemAdapter);
        footer = new FooterBinder(getSupportFragmentManager());
        ViewGroup footerContainer = findViewById(R.id.template_footer_container);
        footerContainer.addView(footer.inflateFooter(getLayoutInflater(), footerContainer));

        String title = getScreenTitle();
        if (title != null) {
            setTitle(title);
            headerTitle.setText(title);
        }
        populateDetails();
        addActionButtons();
    }

    /** The screen title shown in the header. */
    public String getScreenTitle() {
        return getTitleText();
    }

    /** The title under another name; getScreenTitle() returns it unless overridden. */
    public String getTitleText() {
        return null;
    }

    /** Adds the rows and actions. The default runs the hooks the screens name differently. */
    public void populateDetails() {
        populateScreen();
        populateContent();
        populateSummary();
        populateFields();
        populateViews();
        populate();
        setupDetails();
        setupContent();
        buildContent();
        buildSummary();
    }

    public void populateScreen() { }
    public void populateContent() { }
    public void populateSummary() { }
    public void populateFields() { }
    public void populateViews() { }
    public void populate() { }
    public void setupDetails() { }
    public void setupContent() { }
    public void buildContent() { }
    public void buildSummary() { }

    /** Runs after the rows are added, for screens that add their footer actions separately. */
    public void addActionButtons() { }

    // Header

    public void setHeaderTitle(CharSequence title) {
        headerTitle.setText(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        headerSubtitle.setText(subtitle);
        headerSubtitle.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
    }

    public void setHeader(CharSequence title, CharSequence subtitle) {
        setHeaderTitle(title);
        setSubtitle(subtitle);
    }

    public void setStatus(CharSequence status) {
        headerStatus.setText(status);
        headerStatus.setVisibility(status == null ? View.GONE : View.VISIBLE);
    }

    /** A notice under the header, e.g. about a payment's processing; null hides it. */
    public void setMessage(CharSequence message) {
        headerMessage.setText(message);
        headerMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    // Rows

    public void addRow(DetailRow row) {
        itemAdapter.addItem(row.normalize());
    }

    /** The rows as a list some screens add to directly; adding shows the row. */
    public final List<DetailRow> detailRows = new ArrayList<DetailRow>() {
        @Override
        public boolean add(DetailRow row) {
            addRow(row);
            return super.add(row);
        }
    };

    /** The rows under another name: adapter.add(item) adds a separator row (the items added this way are separators). */
    public final SeparatorAdapter adapter = new SeparatorAdapter();

    public class SeparatorAdapter {
        public void add(ActionItem separator) {
            addSeparator();
        }
    }

    /** The row list under another name: rowAdapter.addRow(row) shows the row. */
    public final RowAdapter rowAdapter = new RowAdapter();

    public class RowAdapter {
        public void addRow(DetailRow row) {
            DetailsActivity.this.addRow(row);
        }

        public void addSeparator() {
            DetailsActivity.this.addSeparator();
        }
    }

    private static String text(CharSequence value) {
        return value == null ? null : value.toString();
    }

    public void addRow(CharSequence label, CharSequence value) {
        addRow(new DetailRow(DetailRow.ItemType.TEXT, text(label), text(value)));
    }

    public void addRow(CharSequence label, BigDecimal amount) {
        addAmountRow(label, amount);
    }

    public void addAmountRow(CharSequence label, BigDecimal amount) {
        addRow(new DetailRow(DetailRow.ItemType.AMOUNT, text(label), MoneyParser.format(amount)));
    }

    public void addDetailRow(CharSequence label, CharSequence value) { addRow(label, value); }
    public void addDetailRow(CharSequence label, BigDecimal amount) { addAmountRow(label, amount); }
    public void addDetail(CharSequence label, CharSequence value) { addRow(label, value); }
    public void addDetail(CharSequence label, BigDecimal amount) { addAmountRow(label, amount); }
    public void addTextRow(CharSequence label, CharSequence value) { addRow(label, value); }
    public void addSummaryRow(CharSequence label, CharSequence value) { addRow(label, value); }
    /** Names the footer button of action group {@code group} (= addRow(label, group)). */
    public void addDetail(CharSequence label, int group) { addRow(label, group); }
    /** An account or payee: its name and number. */
    public void addDetail(CharSequence label, AccountSummary account) { addAccountRow(label, account); }
    public void addPayeeRow(CharSequence label, AccountSummary payee) { addAccountRow(label, payee); }
    /** A row with a title, a value and a detail line (= addHistoryRow). */
    public void addDetailRow(CharSequence title, CharSequence value, CharSequence detail) { addHistoryRow(title, value, detail); }

    /** A section title, with an optional value beside it. */
    public void addHeader(CharSequence title, CharSequence value) {
        addRow(new DetailRow(DetailRow.ItemType.TITLE, text(title), text(value)));
    }

    public void addHeader(CharSequence title) {
        addHeader(title, null);
    }

    public void addHeaderWithSubtitle(CharSequence title, CharSequence subtitle) {
        addHeader(title, subtitle);
    }

    public void addSeparator() {
        addRow(new DetailRow(DetailRow.ItemType.CONTENT_SEPARATOR, null, null));
    }

    /** A picture row; path is the image file. */
    public void addImageRow(CharSequence label, String path) {
        addRow(new DetailRow(DetailRow.ItemType.IMAGE, text(label), path));
    }

    /** A history row: title, value and a detail line, e.g. date, memo and amount. */
    public void addHistoryRow(CharSequence title, CharSequence value, CharSequence detail) {
        DetailRow row = new DetailRow(DetailRow.ItemType.HISTORY, text(title), text(value));
        row.detail = text(detail);
        addRow(row);
    }

    public void addListRow(CharSequence title, CharSequence value, CharSequence detail) { addHistoryRow(title, value, detail); }
    public void addPaymentRow(CharSequence title, CharSequence value, CharSequence detail) { addHistoryRow(title, value, detail); }
    public void addTransactionRow(CharSequence title, CharSequence value, CharSequence detail) { addHistoryRow(title, value, detail); }

    public void addMoneyRow(CharSequence label, BigDecimal amount) { addAmountRow(label, amount); }

    /** An account: its name and formatted number. */
    public void addAccountRow(CharSequence label, AccountSummary account) {
        addRow(label, account == null ? null : account.getName() + " " + account.getInternalId());
    }

    /** A title row on its own, e.g. a payee's name and account. */
    public void addTitleRow(CharSequence title) {
        addHeader(title, null);
    }

    /** A title with a second line under it, e.g. an address. */
    public void addTwoLineRow(CharSequence title, Object secondLine) {
        addHeader(title, secondLine == null ? null : secondLine.toString());
    }

    /**
     * The frequency of a repeating transfer and, when it ends after a number of transfers or on a
     * date, that count or date.
     */
    public void addRecurrence(RecurringSchedule schedule) {
        if (schedule == null) {
            return;
        }
        addRow(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_frequency_label_txt),
                schedule.frequency == null ? null : schedule.frequency.label);
        NavigationPolicy end = schedule.terminationCondition;
        if (end == null || end.value == null) {
            return;
        }
        if (end.type == NavigationPolicy.TerminationType.NUMBER) {
            addRow(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_recurrence_label_txt), String.valueOf(end.value));
        } else if (end.type == NavigationPolicy.TerminationType.END_DATE && end.value instanceof Date) {
            addRow(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_recurrence_label_txt), DateFormatter.formatDate((Date) end.value));
        }
    }

    public void addScheduleRow(RecurringSchedule schedule) {
        addRecurrence(schedule);
    }

    /** The status row of a payee bill payment, which carries its status as memo; none for an empty one. */
    public void addMemo(String memo) {
        if (memo != null && !memo.isEmpty()) {
            addRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_status_label_txt), memo);
        }
    }

    /** A label above action group {@code group} (= addActionGroup). */
    public void addTextAction(String label, int group) {
        addActionGroup(label, group);
    }

    public void addRecurrenceRow(RecurringSchedule schedule) {
        addRecurrence(schedule);
    }

    public void addRecurringRow(RecurringSchedule schedule) {
        addRecurrence(schedule);
    }

    /** A value shown as a percentage, e.g. "12.5%". */
    public void addPercentageRow(CharSequence label, BigDecimal percent) {
        addRow(label, percent == null ? null : MoneyParser.formatPercent(percent));
    }

    /** The label above action group {@code group} (= addActionGroup). */
    public void addRow(CharSequence label, int group) {
        addActionGroup(label == null ? null : label.toString(), group);
    }

    public void addName(CharSequence name) {
        addTitleRow(name);
    }

    public void addNameWithNickname(CharSequence name, CharSequence nickname) {
        addHeader(name, nickname);
    }

    // Footer

    /** Adds an action: deleting and denying ones to the main (negative) button, the rest to the other. */
    public void addAction(ActionItem action) {
        boolean negative = action.type == ActionItem.ActionType.DELETE || action.type == ActionItem.ActionType.DENY;
        footer.addAction(action, negative ? 1 : 2);
    }

    public void addAction(ActionItem action, int group) {
        footer.addAction(action, group);
    }

    public void addActionItem(ActionItem action) { addAction(action); }
    public void addActionButton(ActionItem action) { addAction(action); }
    public void addButton(ActionItem action) { addAction(action); }

    /** Names the footer button of a group; a group with several actions opens them in a sheet. */
    public void addActionGroup(String label, int group) {
        footer.actionGroups.get(group).label = label;
        footer.refreshButtons();
    }

    public void addCountRow(String label, int group) { addActionGroup(label, group); }
    public void addSectionHeader(String label, int group) { addActionGroup(label, group); }

    public void setupFooter() {
        footer.refreshButtons();
    }

    // Messages

    public void dismissProgress() {
        dismissProgressDialogs();
    }

    private boolean dispatchingResult;
    private boolean defaultResultHandled;

    /**
     * Call results reach {@link #handleResult} (whose default is the BaseActivity handling) and
     * {@link #handleRuleResult}; the BaseActivity handling runs once per result, also when a hook
     * calls super.onCallStartedExtras.
     */
    @Override
    public void onCallStartedExtras(int callType, int resultCode, Bundle data) {
        if (dispatchingResult) {
            runDefaultResult(callType, resultCode, data);
            return;
        }
        dispatchingResult = true;
        defaultResultHandled = false;
        try {
            handleResult(callType, resultCode, data);
            handleRuleResult(callType, resultCode, data);
            runDefaultResult(callType, resultCode, data);
        } finally {
            dispatchingResult = false;
        }
    }

    private void runDefaultResult(int callType, int resultCode, Bundle data) {
        if (!defaultResultHandled) {
            defaultResultHandled = true;
            super.onCallStartedExtras(callType, resultCode, data);
        }
    }

    /** A call's result; the default is the BaseActivity handling (subclasses call super first). */
    public void handleResult(int callType, int resultCode, Bundle data) {
        runDefaultResult(callType, resultCode, data);
    }

    /** A call's result under another hook name (after handleResult); empty by default. */
    public void handleRuleResult(int callType, int resultCode, Bundle data) {
    }

    /** The screen's data arrived; {@link #onSetupComplete} follows. */
    @Override
    public void onRequestDataReceived(Bundle data) {
        super.onRequestDataReceived(data);
        onSetupComplete(data);
    }

    /** Called once the screen's data arrived (from onRequestDataReceived); empty by default. */
    public void onSetupComplete(Bundle data) {
    }

    public void showError(String message, boolean exitOnDismissal) {
        showErrorDialog(message, exitOnDismissal);
    }

    public void showMessage(String message, boolean exitOnDismissal) {
        showErrorDialog(message, exitOnDismissal);
    }

    public void showErrorMessage(String message) {
        showErrorDialog(message, false);
    }

    /** A call's error text: as a dialog that closes the screen when exitOnDismissal, else as a snackbar. */
    public void showResultSnackbar(String message, boolean exitOnDismissal) {
        if (exitOnDismissal) {
            showErrorDialog(message, true);
        } else {
            showMessageSnackbar(message);
        }
    }

    /** Shows the app's message for an error code (e.g. 302, no eligible account). */
    public void showErrorCode(int code) {
        forwardErrorCode(code);
    }
}

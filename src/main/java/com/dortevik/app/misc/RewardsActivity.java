/*
 * Builds a rewards screen from one RewardLevel taken from the app config: a header with the level
 * and a days countdown, two activity counts with info icons, three checkmark rows and four summary
 * rows. onAfterCreate binds everything in one pass and hands each row type to bindCheckmarkRow or
 * bindSummaryRow, and both hide their row when the model value is null. The activity is itself the
 * click listener for the two count rows. onClick logs an event and calls showDialog with 511 or
 * 512. onCreateDialog builds each dialog the first time, and onPrepareDialog refreshes its text
 * before each display.
 */
package com.dortevik.app.misc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import e.f.f.j.account.RewardLevel;
import app.ui.util.UiHelper;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import app.navigation.SpringboardClickListener;
import app.rewards.RewardsInfoClickListener;

/**
 * Activity that presents rewards information to the user
 */
public class RewardsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Helper class for handling images
     */
    public final ImageLoader iconHelper = new ImageLoader();

    /**
     * Utility for binding a checkmark style row. Adjusts text and checkmark based on the provided model.
     *
     * @param field ID for the text field to bind
     * @param text  Text value for the text
     * @param model Model to be used to determine the correct checkmark
     */
    public final void bindCheckmarkRow(int field, final String text, Boolean model) {
        // The field ID must resolve to a TextView in the current layout, so this only works after
        // setContentView has run in onAfterCreate.
        final TextView textSetting = (TextView) findViewById(field);
        // A null Boolean hides the row instead of showing it as unmet; true and false both show
        // the text, with the on or off checkmark image.
        if (model != null) {
            textSetting.setText(text);
            textSetting.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_transactionslist_descriptioncolor_txt));
            // The callback sets the loaded drawable as the top compound drawable, so the checkmark
            // sits above the text; true picks the checkmark-on image name and false the
            // checkmark-off one.
            iconHelper.loadInto(textSetting, (drawable, view) -> textSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null), (model ? iconHelper.resources.getString(R.string.alias_rewards_checkmarkon_img)
                                                                                                                                                        : iconHelper.resources.getString(R.string.alias_rewards_checkmarkoff_img)));
        }
        else {
            // GONE rather than INVISIBLE, so a hidden row takes no space in the layout.
            textSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Every later step looks up views that only exist after setContentView, so that call must stay
     * first.
     */
    @Override
    public void onAfterCreate(Bundle savedInstanceState) {

        // Set the view
        setContentView(R.layout.rewards);

        // Set background image
        UiHelper.loadWindowBackground(this, R.string.alias_rewards_background_img);

        // Header divider adjustment
        findViewById(R.id.count_spacer1).setBackgroundDrawable(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));
        // Each divider gets the same global separator color as a flat ColorDrawable.
        findViewById(R.id.count_spacer2).setBackgroundDrawable(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));

        // Summary divider adjustment
        findViewById(R.id.summary_spacer1).setBackgroundDrawable(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));
        // The summary dividers reuse that separator color, so header and summary lines match.
        findViewById(R.id.summary_spacer2).setBackgroundDrawable(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));
        findViewById(R.id.summary_spacer3).setBackgroundDrawable(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));

        // Initialize the action bar
        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlerewards_txt), false);

        // showActionButton returns the button so the info listener can be attached in the same
        // expression.
        UiHelper.showActionButton(this, R.string.alias_dashboard_infobargetinfobutton_img, ResourceResolver.instance
                                                                                                                     .getTextValue(R.string.alias_toolbar_toolbar_rewards_info_accessibility_txt)).setOnClickListener(new RewardsInfoClickListener(this));

        // All header, count, checkmark and summary values below read from this one object, so
        // every section shows the same data.
        final RewardLevel rewardLevel = App.sharedInstance.appConfig.findDefaultSlot();

        // Header
        ((ViewGroup) findViewById(R.id.level_row)).setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_rewards_headerbackgroundcolor_txt));

        final TextView levelAchievedLabel = (TextView) findViewById(R.id.label_level_achieved);
        levelAchievedLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_headerfontcolor_txt));
        levelAchievedLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_rewards_labellevelachieved_txt));

        final TextView levelAchieved = (TextView) findViewById(R.id.level_achieved);
        levelAchieved.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_headerfontcolor_txt));
        levelAchieved.setText(rewardLevel.level4Display);

        final TextView daysLeftLabel = (TextView) findViewById(R.id.label_days_left);
        daysLeftLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_headerfontcolor_txt));
        daysLeftLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_rewards_labeldaysremaining_txt));

        // Countdown holder
        iconHelper.loadImage((ImageView) findViewById(R.id.countdown_background), R.string.alias_rewards_countdownbackground_img);

        // Days remaining
        final TextView countdownText = ((TextView) findViewById(R.id.countdown_text));
        countdownText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_headerfontcolor_txt));
        // nextStatement is an int; passing it straight to setText would pick the setText(int)
        // overload, which looks up a string resource, so it is converted to a String first.
        countdownText.setText(Integer.toString(rewardLevel.nextStatement));

        // Countdown overlay
        iconHelper.loadImage((ImageView) findViewById(R.id.countdown_overlay), R.string.alias_rewards_countdownoverlay_img);

        // Debitcard transactions
        final TextView debitCardTransactionsLabel = (TextView) findViewById(R.id.label_debitcard_transactions);
        debitCardTransactionsLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_rewards_itemcountedtitle1_txt));
        debitCardTransactionsLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_transactionslist_descriptioncolor_txt));

        final TextView labelDebitCardTransactionCount = (TextView) findViewById(R.id.debitcard_transactions_count);
        labelDebitCardTransactionCount.setText(rewardLevel.cardActivity);
        labelDebitCardTransactionCount.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_transactionslist_descriptioncolor_txt));
        // The info icon goes in the end (right) compound position with 4 pixels of padding,
        // marking the count as tappable.
        iconHelper.loadInto(labelDebitCardTransactionCount, (drawable, view) -> {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            view.setCompoundDrawablePadding(4);
        }, iconHelper.resources.getString(R.string.alias_rewards_iteminfobutton_img));

        // The whole row layout takes the click, not just the count text, and this activity's
        // onClick handles it.
        findViewById(R.id.debitcard_transactions_layout).setOnClickListener(this);

        // ACH
        final TextView achLabel = (TextView) findViewById(R.id.label_ach);
        achLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_rewards_itemcountedtitle2_txt));
        achLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_transactionslist_descriptioncolor_txt));

        final TextView achCountLabel = (TextView) findViewById(R.id.label_ach_count);
        achCountLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_transactionslist_descriptioncolor_txt));
        achCountLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_rewards_labelcurrentcount_txt));

        // Both count rows show the same current-count label text.
        final TextView cardTransactionsLabel = (TextView) findViewById(R.id.label_debitcard_transactions_count);
        cardTransactionsLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_transactionslist_descriptioncolor_txt));
        cardTransactionsLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_rewards_labelcurrentcount_txt));

        // ACH activity
        final TextView achCount = ((TextView) findViewById(R.id.ach_count));
        achCount.setText(rewardLevel.achActivity);
        achCount.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_transactionslist_descriptioncolor_txt));
        // Same end-positioned info icon as the debit card count, so both tappable rows look alike.
        iconHelper.loadInto(achCount, (drawable, view) -> {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            view.setCompoundDrawablePadding(4);
        }, iconHelper.resources.getString(R.string.alias_rewards_iteminfobutton_img));

        // Routed to onClick, which opens dialog 512 for this row.
        findViewById(R.id.ach_count_layout).setOnClickListener(this);

        // Checkmark section
        bindCheckmarkRow(R.id.billpay_checkmark, ResourceResolver.instance.getTextValue(R.string.alias_rewards_itemfulfilled1_txt), rewardLevel.obpMet);
        bindCheckmarkRow(R.id.onlinebanking_checkmark, ResourceResolver.instance.getTextValue(R.string.alias_rewards_itemfulfilled2_txt), rewardLevel.hbActive);
        bindCheckmarkRow(R.id.estatements_checkmark, ResourceResolver.instance.getTextValue(R.string.alias_rewards_itemfulfilled3_txt), rewardLevel.eStatement);

        // Summary section
        findViewById(R.id.summary_layout).setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_rewards_summarytablebackgroundcolor_txt));

        final TextView summaryTitleLabel = (TextView) findViewById(R.id.label_rewards_summary);
        summaryTitleLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_rewards_summaryheadertitle_txt));
        summaryTitleLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_headerfontcolor_txt));
        // The header title gets an image background in place of the plain summary background color
        // set above.
        iconHelper.loadBackground(summaryTitleLabel, R.string.alias_rewards_summaryheaderbackground_img, null);

        // Summary values are shown as the strings they are; a null value hides the whole row
        // through bindSummaryRow.
        bindSummaryRow(R.id.interest_earned, ResourceResolver.instance.getTextValue(R.string.alias_rewards_summaryrowlabel1_txt), rewardLevel.prevInterest);
        bindSummaryRow(R.id.atm_fees_refunded, ResourceResolver.instance.getTextValue(R.string.alias_rewards_summaryrowlabel2_txt), rewardLevel.prevRefund);
        bindSummaryRow(R.id.total_rewards_current, ResourceResolver.instance.getTextValue(R.string.alias_rewards_summaryrowlabel3_txt), rewardLevel.totalRewards);
        bindSummaryRow(R.id.total_rewards_ytd, ResourceResolver.instance.getTextValue(R.string.alias_rewards_summaryrowlabel4_txt), rewardLevel.yearToDateRewards);

        // Logged only after every section is bound, so an exception in an earlier step skips it.
        UiHelper.getLogSink().logEvent(1205);

    }

    /**
     * With showDialog, the framework calls this only the first time an id is shown and reuses that
     * dialog afterwards, so per-display updates belong in onPrepareDialog.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog.Builder dialogBuilder;
        switch (id) {
            // 511 is the id onClick uses for the debit card row; its title reuses that row's label
            // text.
            case 511:
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_rewards_itemcountedtitle1_txt));
                dialogBuilder.setMessage(ResourceResolver.instance.getTextValue(R.string.alias_rewards_infopopup1_txt));
                break;
            // 512 is the id onClick uses for the ACH row.
            case 512:
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_rewards_itemcountedtitle2_txt));
                dialogBuilder.setMessage(ResourceResolver.instance.getTextValue(R.string.alias_rewards_infopopup2_txt));
                break;
            default:
                // Any other id is left to the superclass.
                return super.onCreateDialog(id, args);
        }

        // A null listener means the positive button only dismisses the dialog.
        dialogBuilder.setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), null);

        return dialogBuilder.create();
    }

    /**
     * Runs before every display of a cached dialog and reapplies the title, message and button
     * text from ResourceResolver.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 511:
                dialog.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_rewards_itemcountedtitle1_txt));
                (((AlertDialog) dialog)).setMessage(ResourceResolver.instance.getTextValue(R.string.alias_rewards_infopopup1_txt));
                // getButton finds the positive button because onCreateDialog always adds one for
                // these ids.
                Button btn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setText(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt));
                break;
            case 512:
                dialog.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_rewards_itemcountedtitle2_txt));
                (((AlertDialog) dialog)).setMessage(ResourceResolver.instance.getTextValue(R.string.alias_rewards_infopopup2_txt));
                btn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setText(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt));
                break;
        }
        // The superclass is called after the text updates for every id, including ids not matched
        // above.
        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * Utility for binding a summary style row. Adjusts text and number based on the provided model.
     *
     * @param field Layout ID for the field
     * @param text  Text value for the text
     * @param model Model to be used to bind the values
     */
    public final void bindSummaryRow(int field, String text, String model) {
        // The field is a container that holds children with the ids label and value; searching
        // inside it lets all four summary rows reuse the same child ids.
        View summaryRow = findViewById(field);

        if (model != null) {
            TextView labelSetting = (TextView) summaryRow.findViewById(R.id.label);
            labelSetting.setText(text);
            labelSetting.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_headerfontcolor_txt));

            TextView valueSetting = (TextView) summaryRow.findViewById(R.id.value);
            valueSetting.setText(model);
            valueSetting.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_headerfontcolor_txt));
        }
        else {
            // Hides the whole container, so neither the label nor the value shows.
            summaryRow.setVisibility(View.GONE);
        }
    }

    /**
     * Shared handler for both count rows; every other view that reaches it goes to
     * SpringboardClickListener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Launch a dialog to display the debitcard transaction infopopup.
            case R.id.debitcard_transactions_layout:
                // The event is logged before the dialog opens, once per tap.
                UiHelper.getLogSink().logEvent(1206);
                showDialog(511);
                break;
            // Launch a dialog to display the ACH transaction infopopup.
            case R.id.ach_count_layout:
                // Same flow as the debit card row, with its own event number and dialog id 512.
                UiHelper.getLogSink().logEvent(1208);
                showDialog(512);
                break;
            default:
                // A new SpringboardClickListener is built for each such click and given this
                // activity.
                new SpringboardClickListener(this).onClick(view);
        }
    }
}

package com.dortevik.app.accountdetails.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountPair;
import app.ui.util.UiHelper;
import app.model.transaction.DepositRecord;
import app.image.ImageLoader;
import app.requests.TransactionsRequest;
import app.resources.ResourceResolver;
import lib.core.ui.accounts.AccountBasicInfoView;
import app.account.adapters.MoneyMovementAdapter;
import app.account.adapters.MoneyMovementAdapter.Movement;
import app.navigation.BaseActivity;
import app.dorvonor.AccountPreferencesDialog;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows an account's basic info, its detail grid and, when Transactions+ is enabled, money
 * movement grouped by day, week or month.
 */
public class AccountDetails extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

   /**
    * Returns the bin key for a transaction date. It must return the same key for the scan dates as
    * for the transactions in the same period, or those transactions never reach a group.
    */
   public interface DateGrouping {
      String groupKey (Calendar trxDate, Calendar today);
   }

   // Number formatter for pretty printing
   public final NumberFormat currencyFormat = MoneyParser.getCurrencyFormat();

   // The account for which we are viewing details
   public AccountDetails2 account;

   // The extended details layout containing 'Details' and 'Money Movement' card views
   public View extendedDetailsView;

   // The view shown for the account's basic information
   public AccountBasicInfoView summaryView;

   // View for the money movement data and sort buttons
   public View moneyMovementView;

   // Money movement time period buttons
   public RadioButton dayButton;
   public RadioButton weekButton;
   public RadioButton monthButton;

   // Text view for account level money movement summary
   public TextView movementSummaryView;

   // The list view containing movements
   public ListView listView;

   // The adapters for money movement
   public MoneyMovementAdapter dayAdapter;
   public MoneyMovementAdapter weekAdapter;
   public MoneyMovementAdapter monthAdapter;

   /**
    * Sets up the time period tabs for grouping transactions.
    */
   public final void setupTabs () {
      // Show money movement section
      moneyMovementView.setVisibility(View.VISIBLE);

      // money movement header (with background)
      final TextView title = (TextView)moneyMovementView.findViewById(R.id.money_movement_title);

      // money movement radio group
      final RadioGroup group = (RadioGroup)moneyMovementView.findViewById(R.id.money_movement_radio_group);

      // radio buttons
      dayButton = (RadioButton)group.findViewById(R.id.money_movement_btn_a);
      weekButton = (RadioButton)group.findViewById(R.id.money_movement_btn_b);
      monthButton = (RadioButton)group.findViewById(R.id.money_movement_btn_c);

      // summary string (count, label and total)
      movementSummaryView = (TextView)moneyMovementView.findViewById(R.id.money_movement_summary);

      // set transactions title text and color
      final ResourceResolver r = ResourceResolver.instance;

      title.setText(
         r.getTextValue(R.string.alias_transactionsplus_headertitle_txt));

      title.setTextColor(
         r.getColor2(R.string.alias_transactionsplus_headertitlecolor_txt));

      // set time period tab texts
      final String[] months = r.getTextValue(R.string.alias_transactionsplus_tabtimeperiodarray_txt)
         .split(",");

      // The array resource must hold at least three comma-separated entries, in day, week, month
      // order.
      dayButton.setText(months[0]);
      weekButton.setText(months[1]);
      monthButton.setText(months[2]);

      movementSummaryView.setTextColor(r.getColor2(R.string.alias_transactionsplus_transactionsummarycolor_txt));

      // add group radio change listener
      group.setOnCheckedChangeListener(this);

   }

   /**
    * Builds the transactions adapters for the account.
    */
   public final void buildAdapters () {

      // Make a copy of the account transactions
      final List<DepositRecord> transactions =
         new ArrayList<DepositRecord>((Collection)App.sharedInstance.appConfig.findByCode(account.accountNumber).depositState.value);

      // Credit and debit totals are added together for the summary, e.g. "12 <label> <total>".
      final BigDecimal depAmount = DepositRecord.total(transactions, DepositRecord.Type.CREDIT),
         withAmount = DepositRecord.total(transactions, DepositRecord.Type.DEBIT);

      final int count = transactions.size();
      movementSummaryView.setText(String.format(UiHelper.getLocale(), "%d %s %s", count,
         ResourceResolver.instance.getTextValue(R.string.alias_transactionsplus_transactionsummarylabel_txt),
         currencyFormat.format(depAmount.add(withAmount))));

      // Day adapter
      dayAdapter = new MoneyMovementAdapter(groupTransactions(transactions, new DateGrouping() {
         @Override
         public String groupKey (final Calendar dateToGroup, final Calendar today) {
            return DateFormatter.format(dateToGroup.getTime());
         }
      }, Calendar.DATE, new String[0]), currencyFormat);

      // Week Adapter
      weekAdapter = new MoneyMovementAdapter(groupTransactions(transactions, new DateGrouping() {
         final DateFormat mFormat = DateFormatter.getDateFormat();

         @Override
         public String groupKey (final Calendar dateToGroup, final Calendar today) {
            // Form start of week
            final Calendar weekStart = Calendar.getInstance();
            weekStart.setTime(dateToGroup.getTime());
            // Java's % keeps the sign of the dividend, so the start offset lies in -6..0 and the
            // end offset is always six days later. Every week is seven days ending on today's
            // weekday. For example, with today a Wednesday, a Monday date falls in the
            // Thursday-to-Wednesday week.
            weekStart.add(Calendar.DATE, (today.get(Calendar.DAY_OF_WEEK) - dateToGroup.get(
               Calendar.DAY_OF_WEEK) - 6) % 7);
            // Form end of week
            final Calendar weekEnd = Calendar.getInstance();
            weekEnd.setTime(dateToGroup.getTime());
            weekEnd.add(Calendar.DATE,
               (today.get(Calendar.DAY_OF_WEEK) - dateToGroup.get(Calendar.DAY_OF_WEEK) + 7) % 7);
            // Return
            return mFormat.format(weekStart.getTime()) + " - " + mFormat.format(weekEnd.getTime());
         }
      }, Calendar.WEEK_OF_YEAR, new String[]{ ResourceResolver.instance
         .getTextValue(R.string.alias_transactionsplus_group_label_this_week),
         ResourceResolver.instance
            .getTextValue(R.string.alias_transactionsplus_group_label_last_week) }),
         currencyFormat);

      // Month adapter
      monthAdapter = new MoneyMovementAdapter(groupTransactions(transactions, new DateGrouping() {
         // One formatter per adapter; month keys such as "March 2024" also serve as headers.
         final DateFormat mFormat = new SimpleDateFormat("MMMM yyyy",
            UiHelper.getLocale());

         @Override
         public String groupKey (final Calendar dateToGroup, final Calendar today) {
            return mFormat.format(dateToGroup.getTime());
         }
      }, Calendar.MONTH, new String[]{}), currencyFormat);
   }

   /**
    * Groups movements using a list of transaction bundles.
    *
    * @param bundles     The data bundles to bin
    * @param grouper     The grouping method
    * @param spacing     Calendar field used to step between neighboring groups
    * @param headerNames Custom header names to assign to groups
    * @return The grouped movements, with the pending group first
    */
   public final List<Movement> groupTransactions (final List<DepositRecord> bundles, final DateGrouping grouper, final int spacing, final String[] headerNames) {

      final Map<String, List<DepositRecord>> bins = new HashMap<String, List<DepositRecord>>();

      final List<DepositRecord> pendingTransactions = new ArrayList<DepositRecord>();

      // Pending entries
      final Calendar today = Calendar.getInstance();
      for (final DepositRecord bundle : bundles) {
         // Pending transactions go to their own group whatever their date.
         if (bundle.pending) {
            pendingTransactions.add(bundle);
         } else {
            // Strategised date grouper
            final String binKey = grouper.groupKey(bundle.date, today);
            if (!bins.containsKey(binKey)) {
               bins.put(binKey, new ArrayList<DepositRecord>());
            }
            bins.get(binKey).add(bundle);
         }
      }

      // Define the range of dates to build
      final List<Movement> bufferBins = new ArrayList<Movement>();
      // Scan the last 13 intervals up to today
      final Calendar startDate = Calendar.getInstance();
      // Starting 13 steps back and adding one step before each key scans the 13 intervals ending
      // with the current one.
      startDate.add(spacing, -13);
      for (int i = 0; i < 13; i++) {
         startDate.add(spacing, 1);
         final String binKey = grouper.groupKey(startDate, today);
         Movement entry;
         // Intervals before the first one with data are skipped. After that, empty intervals get
         // zero-total entries so gaps stay visible. Transactions whose key falls outside the 13
         // scanned intervals appear in no group.
         if (!bins.containsKey(binKey)) {
            if (!bufferBins.isEmpty()) {
               entry = new Movement(binKey, BigDecimal.ZERO, BigDecimal.ZERO);
            } else {
               // Skip past entries with no data
               continue;
            }
         } else {
            entry = new Movement(binKey, DepositRecord.total(bins.get(binKey),
               DepositRecord.Type.CREDIT), DepositRecord.total(
               bins.get(binKey), DepositRecord.Type.DEBIT));
         }
         // Inserting at the front leaves the newest interval first.
         bufferBins.add(0, entry);
      }

      // The pending group is always present and always first, even with zero totals.
      bufferBins.add(0, new Movement(ResourceResolver.instance
         .getTextValue(R.string.alias_transactionsplus_group_label_pending),
         DepositRecord.total(pendingTransactions, DepositRecord.Type.CREDIT),
         DepositRecord.total(pendingTransactions, DepositRecord.Type.DEBIT)));

      // Apply custom header names
      for (int i = 0; i < Math.min(headerNames.length, bufferBins.size() - 1); i++) {
         // Offset by one to skip the pending group. Since only leading intervals can be skipped,
         // index 1 is always the current interval whenever any data exists; with no data the loop
         // does not run.
         if (headerNames[i] != null) {
            bufferBins.set(i + 1,
               new Movement(headerNames[i], bufferBins.get(i + 1).moneyIn,
                  bufferBins.get(i + 1).moneyOut));
         }
      }

      return bufferBins;
   }

   @Override
   public void onAfterCreate (final Bundle savedInstanceState) {

      // Inflate initial layout
      setContentView(R.layout.accounts_account_details);

      // Retrieve account linked with this screen
      account = (AccountDetails2)getIntent().getSerializableExtra(
         "com.dortevik.extra.ACCOUNT");

      // Set background
      final View contentView = findViewById(android.R.id.content);
      UiHelper.applyGlobalBackground(contentView);

      // Instantiate the view to contain the account's basic details
      final ViewGroup basicInfoGrp = (ViewGroup)findViewById(R.id.account_basic_information);
      summaryView = new AccountBasicInfoView(basicInfoGrp);
      summaryView.setStyle(AccountBasicInfoView.Style.SELECTED);
      summaryView.setShowActions(false);

      // Bind views
      summaryView.bind(account);

      // Inflate extended info layout
      extendedDetailsView = getLayoutInflater().inflate(R.layout.account_details_extended_details,
         null);

      // Details container
      final ViewGroup detailsContainer = (ViewGroup)extendedDetailsView.findViewById(R.id.grp_account_details);
      final ResourceResolver r = ResourceResolver.instance;

      // Details header
      final ViewGroup detailsHeader = (ViewGroup)detailsContainer.findViewById(R.id.grp_details_header);
      detailsHeader.setBackgroundColor(r.getColor2(R.string.alias_account_details_details_header_background_color_txt));
      final TextView detailsHeaderLabel = (TextView)detailsHeader.findViewById(R.id.txt_label_details_header);
      DialogHelper.applyTextColor(r, R.string.alias_account_details_details_header_text_color_txt,
         detailsHeaderLabel);
      // The header label differs when the account has no details list.
      final ImageButton settingsButton = (ImageButton)DialogHelper.findHeaderButton(r, (account.pairs == null) ?
            R.string.alias_account_details_details_header_label_no_data_txt :
            R.string.alias_account_details_details_header_label_txt, detailsHeaderLabel,
         detailsHeader, R.id.img_account_settings);
      // Set account settings button depending on what options are available
      if (r.getBoolean2(R.string.alias_is_accountnickname_enabled) || r.getBoolean2(
         R.string.alias_is_hideaccount_enabled)) {
         new ImageLoader().loadImage(settingsButton, R.string.alias_account_details_settings_img);
      } else {
         settingsButton.setVisibility(View.GONE);
      }

      // Details grid
      final ViewGroup detailsGrid = (ViewGroup)detailsContainer.findViewById(R.id.grp_details_body);
      final CardView detailsCard = (CardView)detailsContainer.findViewById(
         R.id.grp_details_body_container);

      // Header click handlers
      detailsHeader.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick (final View view) {
            detailsGrid.setVisibility(
               (detailsGrid.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
         }
      });

      // Build data grid
      final List<AccountPair> details = account.pairs;
      // A null or empty details list hides the whole details card.
      if (details != null && details.isEmpty() == false) {
         for (final AccountPair detail : account.pairs) {
            // Inflate cell
            final View cell = getLayoutInflater().inflate(R.layout.account_details_dynamic_row,
               null);
            // Apply label
            final TextView label = (TextView)cell.findViewById(R.id.detail_label);
            DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_account_details_detail_label_text_color_txt,
               label);
            label.setText(detail.first);
            // Apply value
            final TextView value = (TextView)cell.findViewById(R.id.detail_value);
            DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_account_details_detail_label_text_color_txt,
               value);
            value.setText(detail.second);
            // Add to grid
            detailsGrid.addView(cell);
         }
      }
      // Hide the container if there are no entries
      else {
         detailsCard.setVisibility(View.GONE);
      }

      // Money movement
      final ViewGroup betterMobileLayout = (ViewGroup)extendedDetailsView.findViewById(
         R.id.grp_better_mobile);
      moneyMovementView = betterMobileLayout.findViewById(R.id.money_movement);

      // Check if Transactions+ is enabled
      if (ResourceResolver.instance.getBooleanOr(R.string.alias_transactionsplusenabled, false)) {
         final ResourceResolver resolver = ResourceResolver.instance;
         // Header
         final ViewGroup betterMobileHeader = (ViewGroup)betterMobileLayout.findViewById(
            R.id.grp_better_mobile_header);
         betterMobileHeader.setBackgroundColor(resolver.getColor2(R.string.alias_account_details_details_header_background_color_txt));
         final TextView betterMobileHeaderLabel = (TextView)betterMobileHeader.findViewById(
            R.id.txt_label_better_mobile_header);
         betterMobileHeaderLabel.setTextColor(resolver.getColor2(R.string.alias_account_details_details_header_text_color_txt));
         betterMobileHeaderLabel.setText(resolver.getTextValue(R.string.alias_account_details_better_mobile_header_label_txt));

         betterMobileLayout.setVisibility(View.VISIBLE);

         // Do we have cached transactions?
         if (App.sharedInstance.appConfig.findByCode(account.accountNumber).pendingDepositState == null) {
            // Retrieve transactions for the account
            callManager.executeCall(false,
               new TransactionsRequest(account.accountNumber, 60, 0, null, null, null, null, null, false),
               false);
         } // Transactions are cached
         else {
            // Order matters: setupTabs binds the radio buttons and summary view that buildAdapters
            // and showSelectedAdapter use.
            setupTabs();
            buildAdapters();
            showSelectedAdapter();
         }
      } else {
         // The list gets an empty adapter so the details grid can still be shown as its header.
         betterMobileLayout.setVisibility(View.GONE);

         // Instantiate list view
         listView = (ListView)findViewById(R.id.money_movement_list_view);
         // Empty transactions list
         final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
            R.layout.list_item_transaction);
         listView.setAdapter(adapter);
         // Place details grid in list view header
         listView.addHeaderView(extendedDetailsView);
      }
   }

   @Override
   public void onCallStartedExtras (final int callCode, final int returnCode, final Bundle data) {
      super.onCallStartedExtras(callCode, returnCode, data);

      switch (callCode) {
         case 1: {

            // Grab value of response field
            final String responseField = data.getString("com.dortevik.intent.extra.VALUE_TYPE");

            // Was this an attempt to change the nickname?
            final boolean isNicknameResponse =
               responseField != null && responseField.equals("NICKNAME");

            switch (returnCode) {
               case 201: {
                  // An error occurred so show a dialog
                  showErrorDialog(data.getString(Intent.EXTRA_TEXT), false);
               }
               break;
               case 200: {
                  // Handle possible edit actions here
                  if (isNicknameResponse) {
                     account.nickname =
                        data.getString("com.dortevik.intent.extra.VALUE");
                     summaryView.setNickname(
                        account.nickname);
                     showMessageSnackbar(data.getString(Intent.EXTRA_TEXT));
                     setResult(Activity.RESULT_OK);

                     break;
                  }
                  final Intent result = new Intent();
                  result.putExtra("com.dortevik.extra.SNACKBAR_TEXT",
                     data.getString(Intent.EXTRA_TEXT));
                  setResult(Activity.RESULT_OK, result);
                  finish();
               }
               break;
            }
         }
         break;
         case 2: {
            switch (returnCode) {
               case 201: {
                  // An error occurred so show a dialog
                  showErrorDialog(data.getString(Intent.EXTRA_TEXT), false);
               }
               break;
               case 200: {
                  // Closing with OK tells the parent to drop this account from the account
                  // carousel.
                  final Intent result = new Intent();
                  result.putExtra("com.dortevik.extra.SNACKBAR_TEXT",
                     data.getString(Intent.EXTRA_TEXT));
                  // Inform parent that this needs to be removed from the account
                  // carousel
                  setResult(Activity.RESULT_OK, result);
                  finish();
               }
            }
         }
         break;
         case 7602: {
            switch (returnCode) {
               case 201: {
                  // An error occurred so show a dialog
                  showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
               }
               break;
               case 200: {
                  // Setup and apply adapters
                  setupTabs();
                  buildAdapters();
                  showSelectedAdapter();
               }
            }
         }
         break;
      }
   }

   @Override
   public void onCheckedChanged (final RadioGroup group, final int checkedId) {
      // Ids that are not one of the three tabs leave the current adapter in place.
      switch (checkedId) {
         case R.id.money_movement_btn_a: {
            listView.setAdapter(dayAdapter);
            break;
         }
         case R.id.money_movement_btn_b: {
            listView.setAdapter(weekAdapter);
            break;
         }
         case R.id.money_movement_btn_c: {
            listView.setAdapter(monthAdapter);
            break;
         }
      }
   }

   /**
    * Programmatically show the transactions depending on which tab is selected.
    */
   public final void showSelectedAdapter () {
      // Instantiate list view
      listView = (ListView)findViewById(R.id.money_movement_list_view);
      // Assign adapter for the checked tab
      if (dayButton.isChecked()) {
         listView.setAdapter(dayAdapter);
      }
      if (weekButton.isChecked()) {
         listView.setAdapter(weekAdapter);
      }
      if (monthButton.isChecked()) {
         listView.setAdapter(monthAdapter);
      }
      // Place details grid in list view header
      listView.addHeaderView(extendedDetailsView);
   }

   /**
    * Displays the popup window with the account settings
    *
    * @param v : The view
    */
   public void showAccountSettingsPopup (final View v) {

      // Prepare the dialog arguments
      final Bundle arguments = new Bundle();
      // The dialog receives the account under the same extra key this screen was started with.
      arguments.putSerializable("com.dortevik.extra.ACCOUNT", account);
      final AccountPreferencesDialog dialogFragment = new AccountPreferencesDialog();
      dialogFragment.setArguments(arguments);
      dialogFragment.show(getSupportFragmentManager(), AccountPreferencesDialog.TAG);
   }
}

/*
 * Lets the user set a per-transaction spending limit on the card passed in the launching Intent,
 * or turn that control off. The limit is edited through a currency field and a seek bar that moves
 * in steps of 25, with the working value held in amount. The save button starts hidden, and
 * showSaveButton reveals it with an animation. Saving and disabling go out through callManager,
 * and onCallStartedExtras handles the replies by returning the updated card with a result code and
 * finishing. Leaving with an unsaved change asks whether to save or discard, and a locked flag
 * from the Intent makes the inputs read-only.
 */
package com.dortevik.app.cards_legacy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;

import com.jakewharton.rxbinding.widget.RxSeekBar;

import app.image.ImageLoader;
import app.requests.SetDebitCardCategoryLimitRequest;
import app.requests.ToggleDebitCardFilterRequest;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import app.cards.legacy.ui.BooleanTransformer;
import app.cards.legacy.ui.SpendingLimitSliderListener;
import app.cards.legacy.ui.SpendingLimitSyncMapper;
import app.cards.legacy.ui.SpendingLimitTextWatcher;
import app.model.account.Statement;
import app.ui.util.UiHelper;
import app.idling.DialogAnimator;
import app.core.util.format.MoneyParser;
import app.core.widgets.dialog.ConfirmDialogFragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

@Deprecated
public class LegacyCardsSpendingLimitActivity extends BaseActivity implements ConfirmDialogFragment.ConfirmDialogListener {
    /**
     * CurrencyEditText input
     */
    public CurrencyEditText amountInput;
    /**
     * The card passed in the Intent. Its memo is read as the current limit, and its category as
     * the highest allowed limit.
     */
    public Statement bankCard;
    //used to store the amount in between config changes
    public BigDecimal amount;
    public TextView amountLimitValue;
    public MaterialButton saveButton;

    /**
     * True when the Intent marks the controls as locked. Both inputs are then disabled and the
     * locked notice is shown instead of the disable button.
     */
    public boolean controlsLocked;
    public final NumberFormat currencyFormat = MoneyParser.getCurrencyFormat();
    public final ImageLoader accessibilityHelper = new ImageLoader();
    
    @Override
    public void onAfterCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.cards_legacy_spending_limit);
        // The card extra must be present and its memo must be a decimal string; otherwise the
        // lines below throw.
        bankCard = (Statement) getIntent().getSerializableExtra("com.dortevik.extra.BANK_CARD");
        // amount starts equal to the stored limit, which onBackPressed compares against to detect
        // unsaved edits.
        amount = new BigDecimal(bankCard.memo);
        controlsLocked = getIntent().getBooleanExtra("com.dortevik.intent.extra.VANTIV_CONTROLS_LOCKED", false);
        UiHelper.loadWindowBackground(this, R.string.alias_cards_background_img);
        UiHelper.setupActionBar(
                this,
                new StringBuilder()
                        .append(ResourceResolver.instance.getTextValue(R.string.alias_cards_labelcardnumber_txt))
                        .append(" ")
                        .append(bankCard.title)
                        .toString(),
                false
        );

        final ViewGroup disableControlsView = findViewById(R.id.disableControlsButtonGroup);
        final TextView amountLimitInstruction = findViewById(R.id.amountLimitInstructions);
        amountLimitInstruction.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_cards_text_color_txt));
        amountLimitValue = findViewById(R.id.amountLimitValue);
        amountLimitValue.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_cards_text_color_txt));
        final SeekBar seekBar = findViewById(R.id.amountSeekbar);
        final TextView incrementAmountLabel = findViewById(R.id.amountIncrementLabel);
        incrementAmountLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_cards_text_color_txt));
        amountInput = findViewById(R.id.amountUserInput);
        amountInput.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_cards_spending_limit_amount_background_color_txt));
        amountInput.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_cards_spending_limit_amount_text_color_txt));
        amountInput.setNegativeAllowed(false);

        if (amount != null) {
            amountLimitValue.setText(currencyFormat.format(amount));
            //set the seekbar max value
            final int increaseAmount = 25;
            // category must be a whole-number string here, because Integer.parseInt rejects
            // decimals with NumberFormatException.
            final int maxAmount = Integer.parseInt(bankCard.category);
            // Each seek bar step stands for 25, and integer division drops remainders. Example: a
            // category of "1000" gives 40 steps, and a limit of 130 starts the thumb at step 5,
            // which stands for 125.
            final int maxSteps = maxAmount / increaseAmount;
            seekBar.setMax(maxSteps);
            seekBar.setProgress(amount.intValue() / increaseAmount);
            //set the seekbar's steps
            seekBar.setKeyProgressIncrement(1);

            seekBar.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_cards_spending_limit_seekbar_accessibility_txt));
            //set the amount in the edit text
            amountInput.setText(currencyFormat.format(amount));
        }

        // Locked cards get disabled, unfocusable inputs and no change listeners, so the limit
        // cannot be edited here.
        if (controlsLocked) {
            amountInput.setEnabled(false);
            amountInput.setFocusable(false);
            seekBar.setEnabled(false);
            seekBar.setFocusable(false);
        } else {
            amountInput.addTextChangedListener(new SpendingLimitTextWatcher(this, amountInput, seekBar));
            UiHelper.checkNotNull(seekBar, "view == null");
            // Each seek bar event is mapped to a Boolean and kept only if BooleanTransformer
            // passes it. debounce then forwards just the last event after 800 ms without another.
            // In RxJava 1, debounce emits on its computation scheduler, so the second observeOn
            // brings events back to the main thread before the listener touches views.
            RxSeekBar.changeEvents(seekBar)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new SpendingLimitSyncMapper(this, seekBar, amountInput)).filter(new BooleanTransformer(this))
                    .debounce(800L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SpendingLimitSliderListener(this, seekBar));
        }

        final TextView transactionLimitInfo = findViewById(R.id.transactionLimitMessage);
        transactionLimitInfo.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_cards_text_color_txt));
        final TextView disclosure1 = findViewById(R.id.disclosure1);
        disclosure1.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_cards_text_color_txt));
        final TextView disclosure2 = findViewById(R.id.disclosure2);
        disclosure2.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_cards_text_color_txt));
        //populate TextViews
        amountLimitInstruction.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_spending_limit_instructions_txt));
        // Builds the label from the currency symbol text, the literal "25 " and the label text,
        // matching the seek bar's step size.
        incrementAmountLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_spending_limit_currency_symbol_txt) + "25 " + ResourceResolver.instance.getTextValue(R.string.alias_cards_spending_limit_increment_amount_label_txt));
        // Replaces the "$Limit$" placeholder with the formatted maximum taken from category.
        transactionLimitInfo.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_spending_limit_transaction_limit_info_txt).replace("$Limit$", currencyFormat.format(new BigDecimal(bankCard.category))));
        disclosure1.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_spending_limit_disclosure_one_txt));
        disclosure2.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_spending_limit_disclosure_two_txt));
        //setup footer buttons
        saveButton = findViewById(R.id.save_button);
        // Hidden at first; only showSaveButton or restored state makes it visible.
        saveButton.setVisibility(View.GONE);
        // When locked, the lock notice replaces the disable-controls button. Otherwise that button
        // and the save button get their click handlers.
        if(controlsLocked) {
            final ViewGroup lockedIndicator = findViewById(R.id.category_locked_indicator);
            lockedIndicator.setVisibility(View.VISIBLE);
            final ImageView lock = lockedIndicator.findViewById(R.id.card_locked_icon);
            accessibilityHelper.loadImage(lock, R.string.alias_cards_lock_icon_img);
            final TextView indicatorLabel = lockedIndicator.findViewById(R.id.locked_indicator_label);
            indicatorLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_category_locked_brief_message_txt));
            final TextView lockedMessage = lockedIndicator.findViewById(R.id.locked_indicator_message);
            lockedMessage.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_category_locked_extended_message_txt));
            disableControlsView.setVisibility(View.GONE);
        } else {
            final ImageView disableControlsImageView = findViewById(R.id.disableControlsImageView);
            accessibilityHelper.loadImage(disableControlsImageView, R.string.alias_cards_disable_controls_button_img);
            final TextView disableControlsTextView = findViewById(R.id.disableControlsTextView);
            disableControlsTextView.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_cards_text_color_txt));
            disableControlsTextView.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_spending_limit_disablecontrols_label_txt));
            disableControlsView.setBackgroundResource(R.drawable.button);
            // Disabling is not sent at once. This handler shows a confirmation whose tag
            // onDialogPositive checks before sending the request.
            disableControlsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final ConfirmDialogFragment confirmPrompt = ConfirmDialogFragment.newInstance();
                    confirmPrompt.useDefaultButtons();
                    confirmPrompt.setPositiveButtonText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_button_disable_controls_txt));
                    confirmPrompt.setTitleText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_title_disable_controls_txt));
                    confirmPrompt.setMessageText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_disable_controls_txt));
                    confirmPrompt.show(getSupportFragmentManager(), "com.dortevik.DIALOG_FRAGMENT_DISABLE_PROMPT");
                }
            });

            UiHelper.stylePositiveFooterButton(
                    saveButton,
                    ResourceResolver.instance.getTextValue(R.string.alias_cards_button_save_threshold_txt)
            );
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    UiHelper.getLogSink().logEvent(1900);
                    // Sends the request only when validateAmount passes; on failure the field
                    // shows an error and nothing is sent.
                    if (validateAmount(LegacyCardsSpendingLimitActivity.this)) {
                        callManager.executeCall(false, new SetDebitCardCategoryLimitRequest(bankCard.id, "filterTransactionAmount", amount), false);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // BigDecimal.compareTo ignores scale, so 100 and 100.00 count as unchanged and the back
        // press leaves at once.
        if (amount.compareTo(new BigDecimal(bankCard.memo)) != 0) {

            // The prompt offers positive, negative and neutral buttons, and its tag lets
            // onDialogPositive and onDialogNegative tell it apart from the disable prompt.
            final ConfirmDialogFragment confirmSaveOrDiscard = ConfirmDialogFragment.newInstance();
            confirmSaveOrDiscard.getArguments().putString("com.dortevik.extra.NEGATIVE_BUTTON_TEXT", ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_negative_button_save_txt));
            confirmSaveOrDiscard.getArguments().putString("com.dortevik.extra.NEUTRAL_BUTTON_TEXT", ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_neutral_button_save_txt));
            confirmSaveOrDiscard.setPositiveButtonText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_positive_button_save_txt));
            confirmSaveOrDiscard.setTitleText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_title_save_txt));
            confirmSaveOrDiscard.setMessageText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_save_txt));

            confirmSaveOrDiscard.show(getSupportFragmentManager(), "com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Validates the amount input
     *
     * @param activity
     *
     * @return isValid
     */
    public static boolean validateAmount(final LegacyCardsSpendingLimitActivity activity) {
        // Only an amount above the maximum from category fails. With a maximum of 500, an amount
        // of 525 sets an error on the input and returns false, while 500 itself passes. A null
        // amount also passes.
        boolean isValid = true;
        final BigDecimal temporaryAmount = new BigDecimal(activity.bankCard.category);
        if (activity.amount != null && activity.amount.compareTo(temporaryAmount) > 0) {
            activity.amountInput.setError(ResourceResolver.instance.getTextValue(R.string.alias_cards_spending_limit_amount_error_txt));
            isValid = false;
        }
        return isValid;
    }

    public static void showSaveButton(final LegacyCardsSpendingLimitActivity activity, final MaterialButton saveButton) {
        // The visibility check makes repeat calls harmless: only a call made while the button is
        // GONE shows it and runs the entrance animation.
        if (saveButton.getVisibility() == View.GONE) {
            final DialogAnimator animator = new DialogAnimator(activity);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setPivotY(130);
            animator.animateIn(saveButton);
        }

    }

    @Override
    public void onCallStartedExtras(final int callId, final int responseCode, final Bundle extras) {
        super.onCallStartedExtras(callId, responseCode, extras);
        Intent result;
        int resultCode;
        // Replies are routed by call id and then by response code; other call ids, and codes other
        // than 200 and 201, are ignored here.
        switch (callId) {
            case 3:
                switch (responseCode) {
                    case 200:
                        // On 200, the card's transaction-amount filter is toggled, and the card
                        // and reply text are returned with result code 2 before the screen
                        // finishes.
                        bankCard.toggleItem("filterTransactionAmount");
                        result = new Intent();
                        result.putExtra(Intent.EXTRA_TEXT, extras.getString(Intent.EXTRA_TEXT));
                        result.putExtra("com.dortevik.extra.BANK_CARD", bankCard);
                        resultCode = 2;

                        setResult(resultCode, result);
                        finish();
                        break;
                    case 201:
                        // On 201, the reply text is shown in an error dialog and the screen stays
                        // open.
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
            case 4:
                switch (responseCode) {
                    case 200:
                        // On 200, the new amount is written into memo so the returned card carries
                        // it, and the result code is 1.
                        bankCard.memo = amount.toString();
                        result = new Intent();
                        result.putExtra(Intent.EXTRA_TEXT, extras.getString(Intent.EXTRA_TEXT));
                        result.putExtra("com.dortevik.extra.BANK_CARD", bankCard);
                        resultCode = 1;

                        setResult(resultCode, result);
                        finish();
                        break;
                    case 201:
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
        }
    }

    /**
     * The neutral choice of the save-or-discard prompt triggers nothing in this activity.
     */
    @Override
    public void onDialogNeutral(final ConfirmDialogFragment dialog) {
        // No-op
    }

    @Override
    public void onDialogPositive(ConfirmDialogFragment dialog) {
        // The dialog tag tells the two prompts apart. The disable prompt logs an event and sends a
        // request that turns the transaction-amount filter off.
        if (dialog.getTag().equals("com.dortevik.DIALOG_FRAGMENT_DISABLE_PROMPT")) {
            UiHelper.getLogSink().logEvent(1898);
            callManager.executeCall(false, new ToggleDebitCardFilterRequest(bankCard.id, "filterTransactionAmount", false), false);
        } else if (dialog.getTag().equals("com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT")) {
            // Saving from the back-press prompt goes through the same validation as the save
            // button.
            if (validateAmount(this)) {
                callManager.executeCall(false, new SetDebitCardCategoryLimitRequest(bankCard.id, "filterTransactionAmount", amount), false);
            }
        }
    }

    @Override
    public void onDialogNegative(ConfirmDialogFragment dialog) {
        // The negative button of the save-or-discard prompt closes the screen without sending the
        // amount.
        if (dialog.getTag().equals("com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT")) {
            finish();
        }
    }

    @Override
    public void onRestoreInstanceState(
            final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the amount read from the card's memo with the value saved before the
        // configuration change, and reapplies the save button's visibility.
        this.amount = (BigDecimal) savedInstanceState.getSerializable("com.dortevik.extra.TEMPORARY_AMOUNT");
        this.saveButton.setVisibility(savedInstanceState.getInt("com.dortevik.extra.FOOTER_BUTTON_VISIBILITY"));
    }

    @Override
    public void onSaveInstanceState(
            final Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        saveInstanceState.putSerializable("com.dortevik.extra.TEMPORARY_AMOUNT", this.amount);
        // The visibility value is stored as is and passed straight back to setVisibility on
        // restore.
        saveInstanceState.putInt("com.dortevik.extra.FOOTER_BUTTON_VISIBILITY", this.saveButton.getVisibility());
    }
}

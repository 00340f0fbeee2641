/*
 * An abstract screen that lays out one toggle button per account entry passed in the intent, three
 * to a row, and lets the user flip them or turn the card's controls off. Subclasses supply the
 * texts, analytics ids, account id and icons. Toggles change the `enabled` flags of the
 * `allowedTypes` objects in place. `hasUnsavedChanges` compares those flags with the
 * `originalSelections` snapshot, and the result decides whether the save button shows and whether
 * back asks to save. Requests go through `callManager`, and their outcomes arrive in
 * `onCallStartedExtras`, which finishes with a result intent. `onAfterCreate` must have run before
 * any other member is used, since it fills every field.
 */
package app.cards.legacy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import app.model.account.Account;
import app.model.account.Statement;
import app.ui.util.UiHelper;
import app.image.ImageLoader;
import app.requests.ToggleDebitCardCategoryRequest;
import app.requests.ToggleDebitCardFilterRequest;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import app.core.widget.ToggleGridButton;
import app.core.widgets.dialog.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@Deprecated
public abstract class BaseCardControlsActivity extends BaseActivity implements ConfirmDialogFragment.ConfirmDialogListener {

    /**
     * Read from the intent in `onAfterCreate`. Its id goes into both requests, and it is returned
     * in every success result intent.
     */
    public Statement bankCard;
    /**
     * The same objects are shown in the grid, flipped by `ToggleClickListener`, filtered in
     * `saveSelections` and returned in the result for request id 6.
     */
    public List<Account> allowedTypes;
    /**
     * Holds one flag per entry of `allowedTypes`, in the same order, so the two lists can be
     * compared by index.
     */
    public List<Boolean> originalSelections;
    /**
     * Comes from an intent extra and defaults to false. When true, the buttons get no click
     * listener, toggling is disabled and the locked indicator replaces the disable-controls group.
     */
    public boolean controlsLocked;
    public TextView messageView;
    public LinearLayout gridLayout;
    public MaterialButton saveButton;
    public final ImageLoader labelHelper = new ImageLoader();

    public abstract String getDisableControlsText();

    public abstract int getSaveAnalyticsId();

    public abstract int getDisableAnalyticsId();

    public abstract String getMessageText();

    public abstract String getAccountId();

    /**
     * Supplies the icon for each entry's grid button.
     */
    public abstract int getIconResource(Account accountType);

    /**
     * For request id 3, state 200 returns result code 2 with the response text and the card. For
     * id 6, state 200 returns result code 1 and also carries `allowedTypes`. In both cases state
     * 201 shows an error dialog and leaves the screen open. Other ids and states are left to the
     * superclass.
     */
    @Override
    public void onCallStartedExtras(int requestId, int requestState, Bundle response) {
        super.onCallStartedExtras(requestId, requestState, response);
        switch (requestId) {
            case 3:
                switch (requestState) {
                    case 200:
                        Intent intent = new Intent();
                        intent.putExtra("android.intent.extra.TEXT", response.getString("android.intent.extra.TEXT"));
                        intent.putExtra("com.dortevik.extra.BANK_CARD", bankCard);
                        setResult(2, intent);
                        finish();
                        break;
                    case 201:
                        showErrorDialog(response.getString("android.intent.extra.TEXT"), false);
                        break;

                }
                break;

            case 6:

                switch (requestState) {
                    case 200:
                        Intent intent = new Intent();
                        intent.putExtra("android.intent.extra.TEXT", response.getString("android.intent.extra.TEXT"));
                        // The cast lets the list go in as a `Serializable` extra. It throws
                        // `ClassCastException` if the list read from the intent is not an
                        // `ArrayList`.
                        intent.putExtra("com.dortevik.extra.ALLOWED_TYPES", (ArrayList<Account>) allowedTypes);
                        intent.putExtra("com.dortevik.extra.BANK_CARD", bankCard);
                        setResult(1, intent);
                        finish();
                        break;
                    case 201:
                        showErrorDialog(response.getString("android.intent.extra.TEXT"), false);
                        break;

                }

                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.cards_legacy_controls);

        bankCard = (Statement) getIntent().getSerializableExtra("com.dortevik.extra.BANK_CARD");
        allowedTypes = (List<Account>) getIntent().getSerializableExtra("com.dortevik.extra.ALLOWED_TYPES");
        controlsLocked = getIntent().getBooleanExtra("com.dortevik.intent.extra.VANTIV_CONTROLS_LOCKED", false);

        // Without the list there is nothing to show, so the activity finishes with result 600
        // before any view is looked up.
        if (allowedTypes == null) {
            setResult(600);
            finish();
            return;
        }

        //save the original selections to detect unsaved changes
        List<Boolean> originalSelections = new ArrayList<>();
        // Records each entry's flag before any toggle, so later changes can be told apart,
        // including a change that is undone again.
        for (Account type : allowedTypes) {
            originalSelections.add(type.enabled);
        }
        this.originalSelections = originalSelections;

        UiHelper.loadWindowBackground(this, R.string.alias_cards_background_img);
        StringBuilder builder = new StringBuilder();
        // The action bar title is the label text, a space and the card's title, so `bankCard` must
        // be non-null here.
        builder.append(ResourceResolver.instance.getTextValue(R.string.alias_cards_labelcardnumber_txt)).append(" ").append(this.bankCard.title);
        UiHelper.setupActionBar(this, builder.toString(), false);

        ScrollView mainView = (ScrollView) findViewById(R.id.create_transfer_scrollview);

        ViewGroup disableControlsButtonGroup = (ViewGroup) findViewById(R.id.disableControlsButtonGroup);

        messageView = (TextView) findViewById(R.id.selectMessageTextView);
        messageView.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_cards_text_color_txt));
        messageView.setText(getMessageText());

        saveButton = (MaterialButton) findViewById(R.id.saveButton);
        // Starts hidden and is shown only by a toggle that makes the selections differ, or by
        // restored state.
        saveButton.setVisibility(View.GONE);

        gridLayout = (LinearLayout) findViewById(R.id.grid_layout);

        LinearLayout curRow = new LinearLayout(this);
        curRow.setOrientation(LinearLayout.HORIZONTAL);
        curRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // One params object is shared by all buttons. Weight 1 splits each row's width equally
        // among the buttons in it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        // Counts the buttons in the current row. At 3 the row is attached and a new one started,
        // so 7 entries give rows of 3, 3 and 1, with the last row added after the loop.
        int col = 0;
        for (Account acctType : allowedTypes) {
            ToggleGridButton tgb = new ToggleGridButton(BaseCardControlsActivity.this);

            tgb.setIcon(getIconResource(acctType));
            tgb.setLabel(acctType.currency);
            tgb.setLabelColor(ResourceResolver.instance.getColor2(R.string.alias_cards_grid_button_on_text_color_txt));
            tgb.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_cards_grid_button_background_col));
            tgb.setToggleEnabled(!controlsLocked);
            tgb.setToogleOn(acctType.enabled);

            tgb.setLayoutParams(params);

            if (!controlsLocked) {
                tgb.setOnClickListener(new ToggleClickListener(this, tgb, acctType));
            }

            curRow.addView(tgb);
            col++;
            if (col == 3) {
                gridLayout.addView(curRow);
                col = 0;
                curRow = new LinearLayout(this);
                curRow.setOrientation(LinearLayout.HORIZONTAL);
                curRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        //if we didn't just add the row in the loop we need to add it now.  Otherwise we just add a blank line at the end.
        if (col != 0) {
            gridLayout.addView(curRow);
        }

        //if locked, hide buttons and show locked indicator
        if (controlsLocked) {
            ViewGroup categoryLockedIndicator = (ViewGroup) findViewById(R.id.category_locked_indicator);
            categoryLockedIndicator.setVisibility(View.VISIBLE);

            ImageView lockedImageView = (ImageView) categoryLockedIndicator.findViewById(R.id.card_locked_icon);
            labelHelper.loadImage(lockedImageView, R.string.alias_cards_lock_icon_img);
            TextView lockedBriefTextView = (TextView) categoryLockedIndicator.findViewById(R.id.locked_indicator_label);
            lockedBriefTextView.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_category_locked_brief_message_txt));
            TextView lockedMessageTextView = (TextView) categoryLockedIndicator.findViewById(R.id.locked_indicator_message);
            lockedMessageTextView.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_category_locked_extended_message_txt));

            // Hiding this group means the disable prompt can never be opened while the controls
            // are locked.
            disableControlsButtonGroup.setVisibility(View.GONE);
        } else {
            ImageView disableControlsButton = (ImageView) findViewById(R.id.disableControlsImageView);
            labelHelper.loadImage(disableControlsButton, R.string.alias_cards_disable_controls_button_img);
            TextView disableControlsButtonText = (TextView) findViewById(R.id.disableControlsTextView);
            disableControlsButtonText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_cards_text_color_txt));
            disableControlsButtonText.setText(getDisableControlsText());

            // The dialog is shown under the disable-prompt tag. `onDialogPositive` matches that
            // tag before sending the request.
            disableControlsButtonGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialogFragment cdf = ConfirmDialogFragment.newInstance();
                    cdf.useDefaultButtons();
                    cdf.setPositiveButtonText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_button_disable_controls_txt));
                    cdf.setTitleText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_title_disable_controls_txt));
                    cdf.setMessageText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_disable_controls_txt));

                    cdf.show(getSupportFragmentManager(), "com.dortevik.DIALOG_FRAGMENT_DISABLE_PROMPT");
                }
            });
            disableControlsButtonGroup.setBackgroundResource(R.drawable.button);

            // The save button is styled and wired only when unlocked. A tap logs the subclass's
            // save analytics id and then sends the current selections.
            UiHelper.stylePositiveFooterButton(saveButton, ResourceResolver.instance.getTextValue(R.string.alias_cards_button_save_selections_txt));
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.getLogSink().logEvent(getSaveAnalyticsId());
                    saveSelections();
                }
            });
        }

    }

    /**
     * With unsaved changes, back opens a save-or-discard dialog instead of leaving. Positive
     * saves, negative finishes without saving, and neutral just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            ConfirmDialogFragment cdf = ConfirmDialogFragment.newInstance();
            // The negative and neutral texts go straight into the fragment's arguments bundle
            // under their keys; the positive, title and message texts are set through setters.
            Bundle args = cdf.getArguments();

            String negativeText = ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_negative_button_save_txt);
            args.putString("com.dortevik.extra.NEGATIVE_BUTTON_TEXT", negativeText);

            String neutralText = ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_neutral_button_save_txt);
            args.putString("com.dortevik.extra.NEUTRAL_BUTTON_TEXT", neutralText);

            cdf.setPositiveButtonText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_positive_button_save_txt));

            cdf.setTitleText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_title_save_txt));

            cdf.setMessageText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_save_txt));
            cdf.show(getSupportFragmentManager(), "com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches on the dialog's tag, so each of the two prompts gets its own action.
     */
    @Override
    public void onDialogPositive(ConfirmDialogFragment fragment) {
        if (fragment.getTag().equals("com.dortevik.DIALOG_FRAGMENT_DISABLE_PROMPT")) {
            UiHelper.getLogSink().logEvent(getDisableAnalyticsId());

            //call service
            ToggleDebitCardFilterRequest request = new ToggleDebitCardFilterRequest(bankCard.id, getAccountId(), false);
            callManager.executeCall(false, request, false);
        } else if (fragment.getTag().equals("com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT")) {
            //save button clicked
            saveSelections();
        }
    }

    /**
     * Left empty so the neutral button only closes the dialog and the screen stays open with its
     * changes.
     */
    @Override
    public void onDialogNeutral(ConfirmDialogFragment fragment) {
    }

    /**
     * Gathers only the entries currently enabled into a set and sends it with the card id and
     * account id. If nothing is enabled, an empty set is sent.
     */
    public void saveSelections() {
        //call service
        HashSet<Account> allowedTypeSet = new HashSet<>();
        for (Account type : allowedTypes) {
            if (type.enabled) {
                allowedTypeSet.add(type);
            }
        }

        ToggleDebitCardCategoryRequest request = new ToggleDebitCardCategoryRequest(bankCard.id, getAccountId(), allowedTypeSet);
        callManager.executeCall(false, request, false);
    }

    /**
     * Only the save-or-discard prompt reacts here. It finishes without setting a result, which
     * drops the toggled flags.
     */
    @Override
    public void onDialogNegative(ConfirmDialogFragment fragment) {
        if (fragment.getTag().equals("com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT")) {
            // User chose not to save.
            finish();
        }
    }

    /**
     * Walks both lists by index and stops at the first entry whose flag differs from its snapshot.
     * For example, the snapshot [true, false] with current [true, true] gives true, and toggling
     * the second entry back gives false.
     */
    public boolean hasUnsavedChanges() {
        boolean unsavedChanges = false;

        for (int i = 0; i < allowedTypes.size(); ++i) {
            Account type = allowedTypes.get(i);
            Boolean originalSelection = originalSelections.get(i);

            if (type.enabled != originalSelection) {
                unsavedChanges = true;
                break;
            }
        }

        return unsavedChanges;
    }

    /**
     * Reapplies the saved footer visibility, because `onAfterCreate` always starts the save button
     * as `GONE`. Any value other than `VISIBLE` becomes `GONE`.
     */
    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        int visibility = inState.getInt("com.dortevik.extra.FOOTER_BUTTON_VISIBILITY");
        saveButton.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the save button's visibility so a recreated screen can show it again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.dortevik.extra.FOOTER_BUTTON_VISIBILITY", saveButton.getVisibility());
    }
}

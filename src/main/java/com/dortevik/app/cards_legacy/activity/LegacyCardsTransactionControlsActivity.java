/*
 * Supplies the transaction-type card controls screen, built on BaseCardControlsActivity, with its
 * texts, its per-type button images, two analytics ids and a fixed key. Texts are looked up on
 * every call through the shared ResourceResolver instance, and icons are chosen by matching an
 * account's name against a fixed set of short type codes.
 */
package com.dortevik.app.cards_legacy.activity;

import app.cards.legacy.ui.BaseCardControlsActivity;
import app.model.account.Account;
import app.resources.ResourceResolver;

import com.dortevik.firstunited.R;

@Deprecated
public class LegacyCardsTransactionControlsActivity extends BaseCardControlsActivity {

    /**
     * Label for the disable-controls button, read from a resource alias each time rather than
     * cached.
     */
    @Override
    public String getDisableControlsText() {
        return ResourceResolver.instance.getTextValue(R.string.alias_cards_transactiondisablecontrolsbuttonlabel_txt);
    }

    /**
     * Instruction text for the screen, also read from a resource alias on each call.
     */
    @Override
    public String getMessageText() {
        return ResourceResolver.instance.getTextValue(R.string.alias_cards_transaction_instruction_txt);
    }

    // Maps a transaction type code to its button image alias, or -1 if the code is unknown
    @Override
    public int getIconResource(Account account) {
        // The account name must be non-null. Every code also matches in upper or mixed case.
        if (account.name.equalsIgnoreCase("oth")) {
            return R.string.alias_cards_grid_button_transaction_type_others_img;
        } else if (account.name.equalsIgnoreCase("cp")) {
            return R.string.alias_cards_grid_button_transaction_type_in_store_img;
        } else if (account.name.equalsIgnoreCase("cnp")) {
            return R.string.alias_cards_grid_button_transaction_type_ecommerce_img;
        } else if (account.name.equalsIgnoreCase("mot")) {
            return R.string.alias_cards_grid_button_transaction_type_mail_phone_img;
        } else if (account.name.equalsIgnoreCase("bil")) {
            return R.string.alias_cards_grid_button_transaction_type_department_store_img;
        } else if (account.name.equalsIgnoreCase("rcr")) {
            return R.string.alias_cards_grid_button_transaction_type_autopay_img;
        } else if (account.name.equalsIgnoreCase("atm")) {
            return R.string.alias_cards_grid_button_transaction_type_atm_img;
        } else if (account.name.equalsIgnoreCase("fnd")) {
            return R.string.alias_cards_grid_button_transaction_type_funds_transfer_img;
        } else if (account.name.equalsIgnoreCase("nfc")) {
            return R.string.alias_cards_grid_button_transaction_type_nfc_img;
        } else {
            return -1;
        }
    }

    /**
     * Fixed analytics id for saving; the disable action below uses the next value, 1905.
     */
    @Override
    public int getSaveAnalyticsId() {
        return 1904;
    }

    @Override
    public int getDisableAnalyticsId() {
        return 1905;
    }

    /**
     * Returns the same constant string for every instance, not a value taken from any Account.
     */
    @Override
    public String getAccountId() {
        return "filterTransactionTypes";
    }

}

/*
 * Turns one card feature entry from the server into a grid item by switching on its key. Each of
 * six known keys picks an image alias, a label alias and an action. The three toggle keys get a
 * toggle dialog that carries a popup text, a dialog tag and a turn-off prompt. The three filter
 * keys get a feature dialog that also names a settings activity, a converter that pulls the list
 * that screen edits, and a number. Any other key leaves both resource ids at 0 and the action
 * null.
 */
package app.cards.legacy.controls;

import com.dortevik.app.cards_legacy.activity.LegacyCardsMerchantControlsActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsTransactionControlsActivity;
import com.dortevik.firstunited.R;

import app.model.account.Statement;
import app.idling.Converter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A single group item within the card control grid.
 */
@Deprecated
public class LegacyCardControlItem implements Serializable {

    /**
     * Holds an R.string id, not a drawable id, because the image is named through a string alias.
     */
    public int imageRes;
    public int labelRes;
    /**
     * Set before the switch, so it holds the key even when the switch does not know it.
     */
    public String featureKey;
    public Statement.Item.FeatureAction action;
    /** The same as {@link #imageRes} and {@link #action}, under the names the options grid reads. */
    public int icon;
    public Statement.Item.FeatureAction details;

    /**
     * A switch on a String throws NullPointerException when item.key is null, so every item must
     * carry a key.
     */
    public LegacyCardControlItem(Statement.Item item) {

        this.featureKey = item.key;

        switch (item.key) {
            case "dailyAtmLimitToggle":
                imageRes = R.string.alias_cards_grid_button_atm_increase_img;
                labelRes = R.string.alias_cards_grid_button_atm_increase_label_txt;
                // This tag is the string the controls fragment's category dialog switches on to
                // choose ATM_LIMIT and its log events.
                action = new Statement.Item.CardFeatureToggleDialog(
                        R.string.alias_cards_atmincreasepopup_txt,
                        "com.dortevik.DIALOG_FRAGMENT_TOGGLE_ATM_INCREASE",
                        R.string.alias_cards_userprompttoggleatmlimitoff_txt);
                break;
            case "dailyPosLimitToggle":
                imageRes = R.string.alias_cards_grid_button_limit_increase_img;
                labelRes = R.string.alias_cards_grid_button_limit_increase_label_txt;
                action = new Statement.Item.CardFeatureToggleDialog(
                        R.string.alias_cards_limitincreasepopup_txt,
                        "com.dortevik.DIALOG_FRAGMENT_TOGGLE_PURCHASE_LIMIT_INCREASE",
                        R.string.alias_cards_userprompttogglepurchaselimitoff_txt);
                break;
            case "foreignTransactionsToggle":
                imageRes = R.string.alias_cards_grid_button_foreign_img;
                labelRes = R.string.alias_cards_grid_button_foreign_label_txt;
                action = new Statement.Item.CardFeatureToggleDialog(
                        R.string.alias_cards_foreigntransactionspopup_txt,
                        "com.dortevik.DIALOG_FRAGMENT_TOGGLE_FOREIGN_INCREASE",
                        R.string.alias_cards_userprompttoggleforeignoff_txt);
                break;
            case "filterMerchantTypes":
                imageRes = R.string.alias_cards_grid_button_merchants_img;
                labelRes = R.string.alias_cards_grid_button_merchants_label_txt;
                // All three filter keys share the enable-feature tag, and the third argument (the
                // key itself) tells them apart when the dialog is confirmed. The trailing 11
                // equals the request code the fragment uses to start the merchant screen; 12 and
                // 10 below match the other two screens the same way.
                action = new Statement.Item.CardFeatureDialog(
                        R.string.alias_cards_user_msg_enable_merchant_txt,
                        "com.dortevik.DIALOG_FRAGMENT_ENABLE_FEATURE",
                        "filterMerchantTypes",
                        LegacyCardsMerchantControlsActivity.class,
                        new Converter() {
                            @Override
                            public Object convert(Object input) {
                                Statement card = (Statement) input;
                                // Merchant controls edit the card's debits list, which is also the
                                // list the fragment hands the merchant screen as its allowed
                                // types.
                                return (ArrayList) card.debits;
                            }
                        },
                        11);
                break;
            case "filterTransactionTypes":
                imageRes = R.string.alias_cards_grid_button_transactions_img;
                labelRes = R.string.alias_cards_grid_button_transactions_label_txt;
                action = new Statement.Item.CardFeatureDialog(
                        R.string.alias_cards_user_msg_enable_transaction_txt,
                        "com.dortevik.DIALOG_FRAGMENT_ENABLE_FEATURE",
                        "filterTransactionTypes",
                        LegacyCardsTransactionControlsActivity.class,
                        new Converter() {
                            @Override
                            public Object convert(Object input) {
                                Statement card = (Statement) input;
                                // Transaction-type controls edit the credits list instead of
                                // debits.
                                return (ArrayList) card.credits;
                            }
                        },
                        12);
                break;
            case "filterTransactionAmount":
                imageRes = R.string.alias_cards_grid_button_spending_img;
                labelRes = R.string.alias_cards_grid_button_spending_label_txt;
                action = new Statement.Item.CardFeatureDialog(
                        R.string.alias_cards_user_msg_enable_spendinglimit_txt,
                        "com.dortevik.DIALOG_FRAGMENT_ENABLE_FEATURE",
                        "filterTransactionAmount",
                        LegacyCardsSpendingLimitActivity.class,
                        new Converter() {
                            @Override
                            public Object convert(Object input) {
                                Statement card = (Statement) input;
                                // The spending limit screen receives only the card and no list, so
                                // this converter returns null whatever the card holds.
                                return null;
                            }
                        },
                        10);
                break;
        }
        // Assigned after the switch so that both name pairs agree in every case, including 0 and
        // null for an unknown key.
        icon = imageRes;
        details = action;
    }
}

/*
 * Static table of shortcut entries. Each ShortcutItem pairs resource aliases for an image, an
 * enable flag, a label and a precedence with the canonical class name of the screen it opens, plus
 * two booleans. Targets are stored as class-name strings and include both fragments and
 * activities, so the table itself holds no launch logic. Nothing here evaluates the aliases.
 */
package app.navigation;

import com.dortevik.app.deposits.activity.CreateDepositActivity;
import com.dortevik.app.location.activity.LocationsActivity;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.firstunited.R;

import app.accounts.details.AccountDetailsFragment;
import app.billpay.ipay.BillPayIpayFragment;
import app.contact.ContactFragment;
import app.mibera.fragment.MibeRaFragment;
import app.shortcut.ShortcutItem;

/**
 * Holds only constants; the enable-flag and precedence aliases are resolved elsewhere, not in this
 * class.
 */
public class AppShortcuts {

    /**
     * The leading boolean is true only for the contact entry. The trailing boolean is true for the
     * accounts and bill-pay fragment targets, and false for the three activity targets and for
     * contact. Two entries share the full bill-pay image and label aliases but differ in enable
     * flag, precedence and target class. The reference is final, but any caller can still reassign
     * the array's elements.
     */
    public final static ShortcutItem[] SHORTCUTS = new ShortcutItem[]{

        new ShortcutItem(false, R.string.alias_app_shortcuts_accountsbutton_img,
            R.string.alias_is_accounts_enabled, R.string.alias_app_shortcuts_accountsbutton_txt,
            AccountDetailsFragment.class.getCanonicalName(),
            R.string.alias_app_shortcuts_precedence_accounts, true),

        new ShortcutItem(false, R.string.alias_app_shortcuts_movemoneybutton_img,
            R.string.alias_is_transfers_enabled, R.string.alias_app_shortcuts_movemoneybutton_txt,
            TransferCreateActivity.class.getCanonicalName(),
            R.string.alias_app_shortcuts_precedence_movemoney, false),

        new ShortcutItem(false, R.string.alias_app_shortcuts_depositbutton_img,
            R.string.alias_is_remotedepositcapture_enabled, R.string.alias_app_shortcuts_depositbutton_txt,
            CreateDepositActivity.class.getCanonicalName(),
            R.string.alias_app_shortcuts_precedence_deposit, false),

        new ShortcutItem(false, R.string.alias_app_shortcuts_billpaybutton_img,
            R.string.alias_is_billpayment_enabled, R.string.alias_app_shortcuts_billpaybutton_txt,
            app.core.features.billpay.BillPayFragment.class.getCanonicalName(),
            R.string.alias_app_shortcuts_precedence_billpay, true),

        new ShortcutItem(false, R.string.alias_app_shortcuts_fullbillpaybutton_img,
            R.string.alias_is_fullbillpayment_enabled, R.string.alias_app_shortcuts_fullbillpaybutton_txt,
            app.core.screens.billpay.BillPayFragment.class.getCanonicalName(),
            R.string.alias_app_shortcuts_precedence_raltevia, true),

        new ShortcutItem(false, R.string.alias_app_shortcuts_fullbillpaybutton_img,
            R.string.alias_is_billpayment_ipay_enabled, R.string.alias_app_shortcuts_fullbillpaybutton_txt,
            BillPayIpayFragment.class.getCanonicalName(),
            R.string.alias_app_shortcuts_precedence_billpay_ipay, true),

        new ShortcutItem(false, R.string.alias_app_shortcuts_payeebillpaybutton_img,
            R.string.alias_is_payee_billpay_enabled, R.string.alias_app_shortcuts_payeebillpaybutton_txt,
            MibeRaFragment.class.getCanonicalName(),
            R.string.alias_app_shortcuts_precedence_payee_billpay, true),

        new ShortcutItem(false, R.string.alias_app_shortcuts_locatebutton_img,
            R.string.alias_is_stores_enabled, R.string.alias_app_shortcuts_locatebutton_txt,
            LocationsActivity.class.getCanonicalName(),
            R.string.alias_app_shortcuts_precedence_locate, false),

        new ShortcutItem(true, R.string.alias_app_shortcuts_contactbutton_img,
            R.string.alias_is_contactus_enabled, R.string.alias_app_shortcuts_contactbutton_txt,
            ContactFragment.class.getCanonicalName(),
            R.string.alias_app_shortcuts_precedence_contact, false)
    };

    /** The same list under the name SplashScreen reads. */
    public final static ShortcutItem[] shortcuts = SHORTCUTS;
}

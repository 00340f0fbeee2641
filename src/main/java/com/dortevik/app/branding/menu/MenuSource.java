/*
 * Holds only static candidate arrays read by the pre-login screens; nothing here filters, sorts or
 * resolves the aliases. Each list names its own enable and order aliases, so the same button can
 * be shown or ordered differently in the grid and in the command bar.
 */
package com.dortevik.app.branding.menu;

import com.dortevik.firstunited.R;

import app.shortcut.Candidate;

/**
 * The pre-login menus. {@link #gridItems} fill the springboard grid (templates 12 and 13),
 * {@link #scrollItems} the login command bar (template 13), {@link #items} the login screen's
 * command bar. Each {@link Candidate} is: icon alias, label alias, view id (the button id the
 * springboard click listener handles), enable flag alias and order alias (an integer; below 0
 * hides the button). Only eligible candidates are shown, sorted by order.
 */
public final class MenuSource {

    /**
     * Private, so the class cannot be instantiated; its arrays are reached through the class name.
     */
    private MenuSource() {
    }

    /**
     * Thirteen candidates, one per springboard button. Their enable flags are the app-wide
     * is_*_enabled aliases, except business login, which has its own
     * mainoptions_businessloginbutton_enabled alias, and their order aliases are
     * mainoptions_*_order. Accounts, transfers, bill pay, deposits, onboarding and the ralrovel
     * button, whose view id is btn_ralrovel_new_payment, appear only here and not in scrollItems.
     * The array reference is final, but its elements can still be replaced.
     */
    public static final Candidate[] gridItems = {
            new Candidate(R.string.alias_mainoptions_accountsbutton_img, R.string.alias_mainoptions_accountsbutton_txt, R.id.btn_accounts, R.string.alias_is_accounts_enabled, R.string.alias_mainoptions_accountsbutton_order),
            new Candidate(R.string.alias_mainoptions_transfersbutton_img, R.string.alias_mainoptions_transfersbutton_txt, R.id.btn_transfers, R.string.alias_is_transfers_enabled, R.string.alias_mainoptions_transfersbutton_order),
            new Candidate(R.string.alias_mainoptions_billpaybutton_img, R.string.alias_mainoptions_billpaybutton_txt, R.id.btn_billpay, R.string.alias_is_billpayment_enabled, R.string.alias_mainoptions_billpaybutton_order),
            new Candidate(R.string.alias_mainoptions_depositsbutton_img, R.string.alias_mainoptions_depositsbutton_txt, R.id.btn_deposits, R.string.alias_is_remotedepositcapture_enabled, R.string.alias_mainoptions_depositsbutton_order),
            new Candidate(R.string.alias_mainoptions_locationsbutton_img, R.string.alias_mainoptions_locationsbutton_txt, R.id.btn_locations, R.string.alias_is_locations_enabled, R.string.alias_mainoptions_locationsbutton_order),
            new Candidate(R.string.alias_mainoptions_contactbutton_img, R.string.alias_mainoptions_contactbutton_txt, R.id.btn_contact, R.string.alias_is_contactus_enabled, R.string.alias_mainoptions_contactbutton_order),
            new Candidate(R.string.alias_mainoptions_ratesbutton_img, R.string.alias_mainoptions_ratesbutton_txt, R.id.btn_rates, R.string.alias_is_rates_enabled, R.string.alias_mainoptions_ratesbutton_order),
            new Candidate(R.string.alias_mainoptions_helpbutton_img, R.string.alias_mainoptions_helpbutton_txt, R.id.btn_help, R.string.alias_is_help_enabled, R.string.alias_mainoptions_helpbutton_order),
            new Candidate(R.string.alias_mainoptions_aboutbutton_img, R.string.alias_mainoptions_aboutbutton_txt, R.id.btn_about, R.string.alias_is_about_enabled, R.string.alias_mainoptions_aboutbutton_order),
            new Candidate(R.string.alias_mainoptions_sharebutton_img, R.string.alias_mainoptions_sharebutton_txt, R.id.btn_share, R.string.alias_is_share_enabled, R.string.alias_mainoptions_sharebutton_order),
            new Candidate(R.string.alias_mainoptions_businessloginbutton_img, R.string.alias_mainoptions_businessloginbutton_txt, R.id.btn_business_login, R.string.alias_mainoptions_businessloginbutton_enabled, R.string.alias_mainoptions_businessloginbutton_order),
            new Candidate(R.string.alias_mainoptions_onboardbutton_img, R.string.alias_mainoptions_onboardbutton_txt, R.id.btn_onboard, R.string.alias_is_onboarding_enabled, R.string.alias_mainoptions_onboardbutton_order),
            new Candidate(R.string.alias_mainoptions_ralrovelbutton_img, R.string.alias_mainoptions_ralrovelbutton_txt, R.id.btn_ralrovel_new_payment, R.string.alias_is_ralrovel_enabled, R.string.alias_mainoptions_ralrovelbutton_order),
    };

    /**
     * Seven candidates, the locations through business login buttons of gridItems with the same
     * icons, labels and view ids, but with mainoptionsmenu_*_enabled and mainoptionsmenu_*_order
     * aliases, so hiding or reordering a button in the command bar leaves the grid unchanged and
     * the other way round. items refers to this same array object, so replacing an element here
     * also changes the login screen's command bar.
     */
    public static final Candidate[] scrollItems = {
            new Candidate(R.string.alias_mainoptions_locationsbutton_img, R.string.alias_mainoptions_locationsbutton_txt, R.id.btn_locations, R.string.alias_mainoptionsmenu_locationsbutton_enabled, R.string.alias_mainoptionsmenu_locationsbutton_order),
            new Candidate(R.string.alias_mainoptions_contactbutton_img, R.string.alias_mainoptions_contactbutton_txt, R.id.btn_contact, R.string.alias_mainoptionsmenu_contactbutton_enabled, R.string.alias_mainoptionsmenu_contactbutton_order),
            new Candidate(R.string.alias_mainoptions_ratesbutton_img, R.string.alias_mainoptions_ratesbutton_txt, R.id.btn_rates, R.string.alias_mainoptionsmenu_ratesbutton_enabled, R.string.alias_mainoptionsmenu_ratesbutton_order),
            new Candidate(R.string.alias_mainoptions_helpbutton_img, R.string.alias_mainoptions_helpbutton_txt, R.id.btn_help, R.string.alias_mainoptionsmenu_helpbutton_enabled, R.string.alias_mainoptionsmenu_helpbutton_order),
            new Candidate(R.string.alias_mainoptions_aboutbutton_img, R.string.alias_mainoptions_aboutbutton_txt, R.id.btn_about, R.string.alias_mainoptionsmenu_aboutbutton_enabled, R.string.alias_mainoptionsmenu_aboutbutton_order),
            new Candidate(R.string.alias_mainoptions_sharebutton_img, R.string.alias_mainoptions_sharebutton_txt, R.id.btn_share, R.string.alias_mainoptionsmenu_sharebutton_enabled, R.string.alias_mainoptionsmenu_sharebutton_order),
            new Candidate(R.string.alias_mainoptions_businessloginbutton_img, R.string.alias_mainoptions_businessloginbutton_txt, R.id.btn_business_login, R.string.alias_mainoptionsmenu_businessloginbutton_enabled, R.string.alias_mainoptionsmenu_businessloginbutton_order),
    };

    /** The login screen's command bar: the same buttons as the springboard's. */
    public static final Candidate[] items = scrollItems;
}

/*
 * Holds two static tables of RankedItem rows and no logic: the drawer entries and the section
 * headers. Every row passes true as its first argument. The last argument is false for every entry
 * and true for each of the four headers, which also pass 0 for view id and flag. Entries that pass
 * 0 as icon have no icon alias, and those that pass 0 as flag alias have no enable flag of their
 * own. Flag aliases do not always follow the entry's name: retail plus uses
 * alias_is_smpayment_enabled, directory uses alias_is_stores_enabled, and the four Buzz Points
 * entries share alias_is_buzz_points_enabled, so one value turns all four on or off.
 */
package app.core.ui.sidebar.menu;

import com.dortevik.firstunited.R;

import app.shortcut.RankedItem;

/**
 * The dashboard drawer ("sidebar") menu. {@link #items} are the menu entries: icon alias, label
 * alias, view id (the springboard button id the click listener handles), enable flag alias and
 * position alias ("section,index"). {@link #order} are the section headers (position "section,0"),
 * each followed by the usable entries of its section in index order; an index below 0 or a false
 * flag hides an entry. Both are merged by {@link RankedItem#mergeRanked}.
 */
public final class SidebarItems {

    /**
     * The private constructor keeps the class from being instantiated; everything is reached
     * through the static arrays.
     */
    private SidebarItems() {
    }

    /** The menu entries. */
    public static final RankedItem[] items = {
            new RankedItem(true, R.string.alias_sidebar_accounts_img, R.string.alias_sidebar_accountsbutton_txt, R.id.btn_accounts, R.string.alias_is_accounts_enabled, R.string.alias_sidebar_accounts_position, false),
            new RankedItem(true, R.string.alias_sidebar_statements_img, R.string.alias_sidebar_statementsbutton_txt, R.id.btn_statements, R.string.alias_is_statements_enabled, R.string.alias_sidebar_statements_position, false),
            new RankedItem(true, R.string.alias_sidebar_deposits_img, R.string.alias_sidebar_depositbutton_txt, R.id.btn_deposits, R.string.alias_is_remotedepositcapture_enabled, R.string.alias_sidebar_deposits_position, false),
            new RankedItem(true, R.string.alias_sidebar_cards_img, R.string.alias_sidebar_cardsbutton_txt, R.id.btn_cards, R.string.alias_is_cardmanagement_enabled, R.string.alias_sidebar_cards_position, false),
            new RankedItem(true, R.string.alias_sidebar_loans_img, R.string.alias_sidebar_loansbutton_txt, R.id.btn_loans, R.string.alias_is_loans_enabled, R.string.alias_sidebar_loans_position, false),
            new RankedItem(true, R.string.alias_sidebar_transfers_img, R.string.alias_sidebar_movemoneybutton_txt, R.id.btn_transfers, R.string.alias_is_transfers_enabled, R.string.alias_sidebar_transfers_position, false),
            new RankedItem(true, R.string.alias_sidebar_a2a_img, R.string.alias_sidebar_a2abutton_txt, R.id.btn_account_to_account, R.string.alias_is_a2a_enabled, R.string.alias_sidebar_a2a_position, false),
            new RankedItem(true, R.string.alias_sidebar_billpay_img, R.string.alias_sidebar_billpaybutton_txt, R.id.btn_billpay, R.string.alias_is_billpayment_enabled, R.string.alias_sidebar_billpay_position, false),
            new RankedItem(true, R.string.alias_sidebar_fullbillpay_img, R.string.alias_sidebar_fullbillpaybutton_txt, R.id.btn_full_billpay, R.string.alias_is_fullbillpayment_enabled, R.string.alias_sidebar_fullbillpay_position, false),
            new RankedItem(true, R.string.alias_sidebar_billpayipay_img, R.string.alias_sidebar_billpayipaybutton_txt, R.id.btn_billpay_ipay, R.string.alias_is_billpayment_ipay_enabled, R.string.alias_sidebar_billpayipay_position, false),
            new RankedItem(true, R.string.alias_sidebar_alliedbillpay_img, R.string.alias_sidebar_allied_billpay_button_txt, R.id.btn_allied_billpay, R.string.alias_is_allied_billpay_enabled, R.string.alias_sidebar_alliedbillpay_position, false),
            new RankedItem(true, R.string.alias_sidebar_payeebillpay_img, R.string.alias_sidebar_payee_billpay_button_txt, R.id.btn_mibera, R.string.alias_is_payee_billpay_enabled, R.string.alias_sidebar_payeebillpay_position, false),
            new RankedItem(true, R.string.alias_sidebar_p2p_img, R.string.alias_sidebar_p2pbutton_txt, R.id.btn_person_to_person, R.string.alias_is_p2p_enabled, R.string.alias_sidebar_p2p_position, false),
            new RankedItem(true, R.string.alias_sidebar_fullp2p_img, R.string.alias_sidebar_fullp2pbutton_txt, R.id.btn_full_person_to_person, R.string.alias_is_full_p2p_enabled, R.string.alias_sidebar_fullp2p_position, false),
            new RankedItem(true, R.string.alias_sidebar_c2c_img, R.string.alias_sidebar_c2cbutton_txt, R.id.btn_customer_to_customer, R.string.alias_is_c2c_enabled, R.string.alias_sidebar_c2c_position, false),
            new RankedItem(true, R.string.alias_sidebar_internalp2p_img, R.string.alias_sidebar_internal_person_to_person_txt, R.id.btn_internal_person_to_person, R.string.alias_is_internal_person_to_person_enabled, R.string.alias_sidebar_internalp2p_position, false),
            new RankedItem(true, R.string.alias_sidebar_ralrovel_img, R.string.alias_sidebar_moxpaybutton_txt, R.id.btn_ralrovel, R.string.alias_is_ralrovel_enabled, R.string.alias_sidebar_ralrovel_position, false),
            new RankedItem(true, R.string.alias_sidebar_retailplus_img, R.string.alias_sidebar_retailplusbutton_txt, R.id.btn_retail_plus, R.string.alias_is_smpayment_enabled, R.string.alias_sidebar_retailplus_position, false),
            new RankedItem(true, R.string.alias_sidebar_approvals_img, R.string.alias_sidebar_approvalsbutton_txt, R.id.btn_approvals, R.string.alias_is_approvals_enabled, R.string.alias_sidebar_approvals_position, false),
            new RankedItem(true, R.string.alias_sidebar_retailplusapprovals_img, R.string.alias_dashboard_screentitlebusinessapprovals_txt, R.id.btn_retail_plus_approvals, R.string.alias_is_retail_plus_approvals_enabled, R.string.alias_sidebar_retailplusapprovals_position, false),
            new RankedItem(true, R.string.alias_sidebar_retailplusadmin_img, R.string.alias_dashboard_screentitleretailplusadmin_txt, R.id.btn_retail_plus_admin, R.string.alias_is_retail_plus_admin_enabled, R.string.alias_sidebar_retailplusadmin_position, false),
            new RankedItem(true, R.string.alias_sidebar_buzzpoints_img, R.string.alias_sidebar_buzz_points_txt, R.id.btn_buzz_points_offers, R.string.alias_is_buzz_points_enabled, R.string.alias_sidebar_buzzpoints_position, false),
            new RankedItem(true, R.string.alias_sidebar_rewards_img, R.string.alias_sidebar_rewardsbutton_txt, R.id.btn_rewards, R.string.alias_is_rewards_enabled, R.string.alias_sidebar_rewards_position, false),
            new RankedItem(true, R.string.alias_sidebar_secureemail_img, R.string.alias_sidebar_secureemailbutton_txt, R.id.btn_secure_email, R.string.alias_is_secure_email_enabled, R.string.alias_sidebar_secureemail_position, false),
            new RankedItem(true, R.string.alias_sidebar_personalize_img, R.string.alias_sidebar_personalizebutton_txt, R.id.btn_personalize, R.string.alias_is_personalize_enabled, R.string.alias_sidebar_personalize_position, false),
            new RankedItem(true, R.string.alias_sidebar_alerts_img, R.string.alias_sidebar_alertsbutton_txt, R.id.btn_alerts, R.string.alias_is_alerts_enabled, R.string.alias_sidebar_alerts_position, false),
            new RankedItem(true, R.string.alias_sidebar_locations_img, R.string.alias_sidebar_locationsbutton_txt, R.id.btn_locations, R.string.alias_is_locations_enabled, R.string.alias_sidebar_locations_position, false),
            new RankedItem(true, R.string.alias_sidebar_directory_img, R.string.alias_sidebar_directorybutton_txt, R.id.btn_directory, R.string.alias_is_stores_enabled, R.string.alias_sidebar_directory_position, false),
            new RankedItem(true, R.string.alias_sidebar_contact_img, R.string.alias_sidebar_contactbutton_txt, R.id.btn_contact, R.string.alias_is_contactus_enabled, R.string.alias_sidebar_contact_position, false),
            new RankedItem(true, R.string.alias_sidebar_help_img, R.string.alias_sidebar_helpbutton_txt, R.id.btn_help, R.string.alias_is_help_enabled, R.string.alias_sidebar_help_position, false),
            new RankedItem(true, R.string.alias_sidebar_rates_img, R.string.alias_sidebar_ratesbutton_txt, R.id.btn_rates, R.string.alias_is_rates_enabled, R.string.alias_sidebar_rates_position, false),
            new RankedItem(true, R.string.alias_sidebar_about_img, R.string.alias_sidebar_aboutbutton_txt, R.id.btn_about, R.string.alias_is_about_enabled, R.string.alias_sidebar_about_position, false),
            new RankedItem(true, R.string.alias_sidebar_share_img, R.string.alias_sidebar_sharebutton_txt, R.id.btn_share, R.string.alias_is_share_enabled, R.string.alias_sidebar_share_position, false),
            new RankedItem(true, R.string.alias_sidebar_termsofuse_img, R.string.alias_sidebar_termsofusebutton_txt, R.id.btn_termsofuse, R.string.alias_is_termsofuse_enabled, R.string.alias_sidebar_termsofuse_position, false),
            new RankedItem(true, R.string.alias_sidebar_privacypolicy_img, R.string.alias_sidebar_privacypolicybutton_txt, R.id.btn_privacypolicy, R.string.alias_is_privacypolicy_enabled, R.string.alias_sidebar_privacypolicy_position, false),
            new RankedItem(true, R.string.alias_sidebar_crashapp_img, R.string.alias_sidebar_crashappbutton_txt, R.id.btn_crash_app, R.string.alias_is_crash_app_enabled, R.string.alias_sidebar_crashapp_position, false),
            // Partner pages (single sign-on) and positive pay: no icon or flag; shown where the content places them.
            new RankedItem(true, 0, R.string.alias_dashboard_screentitlessoaccounttoaccount_txt, R.id.btn_sso_account_to_account, 0, R.string.alias_sidebar_ssoaccounttoaccount_position, false),
            new RankedItem(true, 0, R.string.alias_dashboard_screentitlebillpaysso_txt, R.id.btn_billpay_sso, 0, R.string.alias_sidebar_billpaysso_position, false),
            new RankedItem(true, 0, R.string.alias_sidebar_sso_bratevan_txt, R.id.btn_fullp2psso, 0, R.string.alias_sidebar_fullp2psso_position, false),
            new RankedItem(true, 0, R.string.alias_dashboard_screentitlessonewaccount_txt, R.id.btn_sso_new_account, 0, R.string.alias_sidebar_ssonewaccount_position, false),
            new RankedItem(true, 0, R.string.alias_dashboard_screentitlemonottosso_txt, R.id.btn_monotto_sso, 0, R.string.alias_sidebar_monottosso_position, false),
            new RankedItem(true, 0, R.string.alias_dashboard_screentitle_ffdc_sso_1_txt, R.id.btn_ffdcsso1, 0, R.string.alias_sidebar_ffdcsso1_position, false),
            new RankedItem(true, 0, R.string.alias_dashboard_screentitle_ffdc_sso_2_txt, R.id.btn_ffdcsso2, 0, R.string.alias_sidebar_ffdcsso2_position, false),
            new RankedItem(true, 0, R.string.alias_dashboard_screentitle_positive_pay_txt, R.id.btn_positive_pay, 0, R.string.alias_sidebar_positivepay_position, false),
            // Screens the bank describes (a message or a document): shown where the content places them.
            new RankedItem(true, 0, R.string.alias_sidebar_newaccountbutton_txt, R.id.btn_new_account, 0, R.string.alias_sidebar_newaccount_position, false),
            new RankedItem(true, 0, R.string.alias_sidebar_profilebutton_txt, R.id.btn_profile, 0, R.string.alias_sidebar_profile_position, false),
            new RankedItem(true, 0, R.string.alias_sidebar_eforms1button_txt, R.id.btn_eforms1, 0, R.string.alias_sidebar_eforms1_position, false),
            new RankedItem(true, 0, R.string.alias_sidebar_eforms2button_txt, R.id.btn_eforms2, 0, R.string.alias_sidebar_eforms2_position, false),
            new RankedItem(true, 0, R.string.alias_sidebar_checkwithdrawalbutton_txt, R.id.btn_checkwithdrawal, 0, R.string.alias_sidebar_checkwithdrawal_position, false),
            new RankedItem(true, 0, R.string.alias_sidebar_checkstatusbutton_txt, R.id.btn_checkstatus, 0, R.string.alias_sidebar_checkstatus_position, false),
            // A web page of the content and the partner interfaces posted with the session: shown where the content places them.
            new RankedItem(true, 0, R.string.alias_dashboard_screentitleexternalurl1_txt, R.id.btn_externalurl1, 0, R.string.alias_sidebar_externalurl1_position, false),
            new RankedItem(true, 0, R.string.alias_dashboard_screentitle_geezeo_txt, R.id.btn_geezeo, 0, R.string.alias_sidebar_geezeo_position, false),
            new RankedItem(true, 0, R.string.alias_dashboard_screentitle_mxsso_txt, R.id.btn_mx_sso, 0, R.string.alias_sidebar_mxsso_position, false),
            // The other Buzz Points screens (with the programme's flag) and the FICO score: shown where the content places them.
            new RankedItem(true, 0, R.string.alias_dashboard_screentitlebuzzpointsactivity_txt, R.id.btn_buzz_points_activity, R.string.alias_is_buzz_points_enabled, R.string.alias_sidebar_buzzpointsactivity_position, false),
            new RankedItem(true, 0, R.string.alias_dashboard_screen_title_buzz_point_rewards_txt, R.id.btn_buzz_points_rewards, R.string.alias_is_buzz_points_enabled, R.string.alias_sidebar_buzzpointsrewards_position, false),
            new RankedItem(true, 0, R.string.alias_dashboard_screen_title_telvilia_info_txt, R.id.btn_buzz_points_info, R.string.alias_is_buzz_points_enabled, R.string.alias_sidebar_buzzpointsinfo_position, false),
            new RankedItem(true, 0, R.string.alias_fico_main_screen_title_txt, R.id.btn_fico, 0, R.string.alias_sidebar_fico_position, false),
    };

    /** The section headers. */
    public static final RankedItem[] order = {
            new RankedItem(true, 0, R.string.alias_sidebar_section_accounts_txt, 0, 0, R.string.alias_sidebar_section_accounts_position, true),
            new RankedItem(true, 0, R.string.alias_sidebar_section_movemoney_txt, 0, 0, R.string.alias_sidebar_section_movemoney_position, true),
            new RankedItem(true, 0, R.string.alias_sidebar_section_services_txt, 0, 0, R.string.alias_sidebar_section_services_position, true),
            new RankedItem(true, 0, R.string.alias_sidebar_section_more_txt, 0, 0, R.string.alias_sidebar_section_more_position, true),
    };

    /** The same arrays under the names UiHelper gives them. */
    public static final RankedItem[] PRIMARY = items;
    /**
     * PRIMARY and SECONDARY are the same array objects as items and order, not copies, so
     * replacing an element through either name changes both. They must stay below items and order,
     * because a static initializer may not read a field declared later by its simple name.
     */
    public static final RankedItem[] SECONDARY = order;
}

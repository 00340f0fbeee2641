/*
 * Routes clicks from springboard and dashboard buttons to their destinations by view id. A
 * destination can be an activity, a fragment or start screen reached through the host's navigation
 * methods, an external app or URL, an SSO web view, or a request handed to the host's request
 * manager. The springboardMode flag is set at the start of each click when the host is a
 * SpringboardActivity. It decides whether a shared button goes through LoginActivity shortcut
 * intents or navigates inside the signed-in host, and it also picks the analytics event id. After
 * the switch, at most one event is logged. The Buzz Points buttons first call canAccessTelviLia,
 * which may navigate or show a dialog itself.
 */
package app.navigation;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dortevik.App;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.check.CheckReorderActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.directory.DirectoryActivity;
import com.dortevik.app.errortesting.CrashAppActivity;
import com.dortevik.app.location.activity.LocationsActivity;
import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.misc.RewardsActivity;
import com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant;
import com.dortevik.app.register.RegisterActivity;
import com.dortevik.app.sso.SsoWebViewActivity;
import com.dortevik.app.web.ExternalInterfaceActivity;
import com.dortevik.app.web.ExternalUrlActivity;
import com.dortevik.app.web.WebViewActivity;
import com.dortevik.firstunited.R;

import app.accounts.AccountsFragment;
import app.accounts.details.AccountDetailsFragment;
import app.torvavik.ui.BillPayFragment;
import app.approvals.ApprovalsFragment;
import app.approvals.ui.BusinessApprovalsFragment;
import app.billpay.ipay.BillPayIpayFragment;
import app.branding.StartScreenManager;
import app.telvilia.TelviLiaInfoFragment;
import app.telvilia.TelviLiaSignUpFragment;
import app.telvilia.activity.ActivityFragment;
import app.telvilia.rewards.RewardsFragment;
import app.data.telvilia.TelviLiaStatus;
import app.c2c.ui.CustomerToCustomerFragment;
import app.cards.legacy.controls.LegacyCardControlsFragment;
import app.common.CloseableRef;
import app.common.OptionalValue;
import app.contact.ContactFragment;
import app.data.AppState;
import app.data.AppSession;
import app.deposits.DepositsFragment;
import app.bratevan.fragment.BrateVanFragment;
import app.idling.PushNotifier;
import app.loans.dashboard.LoansDashboardFragment;
import app.ralrovel.dashboard.RalroVelDashboardFragment;
import app.p2p.PersonToPayeeFragment;
import app.mibera.fragment.MibeRaFragment;
import app.payments.fenberia.FenbeRiaAdminFragment;
import app.permissions.PermissionChecker;
import app.requests.CheckStatusScreen;
import app.requests.CheckWithdrawalScreen;
import app.requests.FeatureScreen;
import app.requests.NewAccountsRequest;
import app.requests.OnboardRequest;
import app.resources.ResourceResolver;
import app.fenberia.bridge.FenbeRiaTabsFragment;
import app.statements.StatementsFragment;
import app.transfer.screen.TransferFragment;
import app.transfers.internalp2p.InternalPersonToPersonFragment;
import app.ui.secureemail.SecureEmailFragment;
import app.ui.util.UiHelper;
import fico.FicoScoreFragment;
import personalize.PersonalizeFragment;

/**
 * Listener for springboard and dashboard button clicks.
 */
public class SpringboardClickListener implements View.OnClickListener {

    /**
     * The activity that receives every startActivity, navigation call and request submission made
     * here. Some branches also cast it to DashboardActivity or SpringboardActivity. Because it is
     * final and set once in the constructor, the type checks made on each click always see the
     * same object.
     */
    public final BaseActivity host;
    /**
     * Selects the springboard behaviour and event id for buttons shared by both hosts. Only
     * handleButtonClick assigns it, and only to true when the host is a SpringboardActivity. Since
     * host is final, it stays false for any other host unless outside code assigns this public
     * field. The branches that cast host to SpringboardActivity rely on it being true only for
     * such a host.
     */
    public boolean springboardMode;

    /**
     * Stores the host only. springboardMode is not set here; it is first set during a click, so it
     * reads false until the first button is handled.
     */
    public SpringboardClickListener(BaseActivity host) {
        this.host = host;
    }

    /**
     * Entry point for views that register this listener. The clicked view's id picks the branch,
     * so a view whose id matches no case does nothing and logs no event.
     */
    @Override
    public void onClick(View v) {
        handleButtonClick(v.getId());
    }

    /** The same as {@link #handleButtonClick}. */
    public void handle(int buttonID) {
        // Delegates unchanged, so code that has only a button id, not a View, runs exactly the
        // same dispatch and logging.
        handleButtonClick(buttonID);
    }

    /**
     * Dispatches one button id to its action, then logs at most one analytics event. eventID
     * starts at -1, which means no event. Branches that never assign it log nothing: crash test,
     * the twenty ffdc SSO buttons, positive pay, the test notification, the debug content button
     * and any unknown id.
     */
    public void handleButtonClick(int buttonID) {
        int eventID = -1;
        // Closing the dashboard drawer before the switch keeps it out of the way of whatever the
        // branch opens. It also closes when the branch ends up opening nothing, such as for an
        // invalid URL.
        if (host instanceof DashboardActivity) {
            ((DashboardActivity)host).closeDrawerIfOpen();
        }

        // Must run before the switch, because many branches read the flag twice: once to choose
        // the event id and once to decide between a login shortcut and in-app navigation.
        if (host instanceof SpringboardActivity) {
            springboardMode = true;
        }

        switch (buttonID) {
            // Starts the crash-test activity from the application context. No event id is
            // assigned, so nothing is logged for this button.
            case R.id.btn_crash_app:
                host.startActivity(new Intent(App.sharedInstance.getApplicationContext(),
                                              CrashAppActivity.class));
                break;
            // Social Networks
            case R.id.btn_social1: {
                // The five social buttons share one pattern. The event id depends on the mode:
                // social1 logs 2208 from the springboard and 2203 elsewhere. The configured URL
                // opens with ACTION_VIEW only when UiHelper.isValidUrl accepts it, and an invalid
                // URL still logs the event.
                eventID = springboardMode
                          ? 2208
                          : 2203;
                if (UiHelper.isValidUrl(ResourceResolver.instance.getWebUrl(R.string.alias_social1url))) {
                    Intent socialIntent = new Intent(Intent.ACTION_VIEW);
                    socialIntent.setData(Uri.parse(ResourceResolver.instance.getWebUrl(R.string.alias_social1url)));
                    host.startActivity(socialIntent);
                }
            }
            break;
            // Same as social1, with its own URL resource; it logs 2209 from the springboard and
            // 2204 elsewhere.
            case R.id.btn_social2: {
                eventID = springboardMode
                          ? 2209
                          : 2204;
                if (UiHelper.isValidUrl(ResourceResolver.instance.getWebUrl(R.string.alias_social2url))) {
                    Intent socialIntent = new Intent(Intent.ACTION_VIEW);
                    socialIntent.setData(Uri.parse(ResourceResolver.instance.getWebUrl(R.string.alias_social2url)));
                    host.startActivity(socialIntent);
                }
            }
            break;
            // Same as social1, with its own URL resource; it logs 2210 from the springboard and
            // 2205 elsewhere.
            case R.id.btn_social3: {
                eventID = springboardMode
                          ? 2210
                          : 2205;
                if (UiHelper.isValidUrl(ResourceResolver.instance.getWebUrl(R.string.alias_social3url))) {
                    Intent socialIntent = new Intent(Intent.ACTION_VIEW);
                    socialIntent.setData(Uri.parse(ResourceResolver.instance.getWebUrl(R.string.alias_social3url)));
                    host.startActivity(socialIntent);
                }
            }
            break;
            // Same as social1, with its own URL resource; it logs 2211 from the springboard and
            // 2206 elsewhere.
            case R.id.btn_social4: {
                eventID = springboardMode
                          ? 2211
                          : 2206;
                if (UiHelper.isValidUrl(ResourceResolver.instance.getWebUrl(R.string.alias_social4url))) {
                    Intent socialIntent = new Intent(Intent.ACTION_VIEW);
                    socialIntent.setData(Uri.parse(ResourceResolver.instance.getWebUrl(R.string.alias_social4url)));
                    host.startActivity(socialIntent);
                }
            }
            break;
            // Same as social1, with its own URL resource; it logs 2212 from the springboard and
            // 2207 elsewhere.
            case R.id.btn_social5: {
                eventID = springboardMode
                          ? 2212
                          : 2207;
                if (UiHelper.isValidUrl(ResourceResolver.instance.getWebUrl(R.string.alias_social5url))) {
                    Intent socialIntent = new Intent(Intent.ACTION_VIEW);
                    socialIntent.setData(Uri.parse(ResourceResolver.instance.getWebUrl(R.string.alias_social5url)));
                    host.startActivity(socialIntent);
                }
            }
            break;
            case R.id.btn_bazing:
                // Prefers launching the installed app for the configured package.
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity, and then the configured URI is opened with ACTION_VIEW instead. The
                // event 1909 is the same in both modes.
                eventID = 1909;
                Intent bazingIntent = host.getPackageManager().getLaunchIntentForPackage(ResourceResolver.instance.getTextValue(R.string.alias_bazing_intent_uri_txt));
                if (bazingIntent == null) {
                    bazingIntent = new Intent(Intent.ACTION_VIEW);
                    bazingIntent.setData(Uri.parse(ResourceResolver.instance.getTextValue(R.string.alias_bazing_uri_txt)));
                }
                // NEW_TASK is added to whichever intent was chosen, so the launch intent and the
                // fallback both start the target in its own task.
                bazingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                host.startActivity(bazingIntent);
                break;

            case R.id.btn_locations:

                // Logs 1065 from the springboard and 1011 elsewhere. LocationsActivity starts only
                // when checkPermission returns true. On false nothing opens from this branch, but
                // the event is still logged after the switch.
                eventID = springboardMode ? 1065 :
                          1011;
                //ask for location permission
                if (PermissionChecker.checkPermission(host, PermissionType.LOCATION, R.id.btn_locations)) {
                    host.startActivity(new Intent(App.sharedInstance.getApplicationContext(),
                                                  LocationsActivity.class));
                }
                break;



            case R.id.btn_buzz_points_offers:
                // Needs both the location permission and canAccessTelviLia; if either check fails,
                // nothing more happens here. Unlike the other Buzz Points buttons, it does not set
                // the active feature, and it navigates to the TELVILIA start screen rather than to
                // a fragment tag.
                eventID = 1832;
                if (PermissionChecker.checkPermission(host, PermissionType.LOCATION, R.id.btn_buzz_points_offers)) {
                    if (canAccessTelviLia(host)) {
                        host.navigate(StartScreenManager.Screen.TELVILIA, null);
                    }
                }

                break;
            case R.id.btn_buzz_points_info:
                eventID = 1834;

                // The active feature is set before the access check, so it is already "telvilia"
                // even when access is refused and the sign-up screen or a dialog appears instead.
                StartScreenManager.getInstance().setActiveFeature("telvilia");

                if (canAccessTelviLia(host)) {
                    host.navigateToFragment(TelviLiaInfoFragment.TAG, null, false);
                }

                break;

            case R.id.btn_buzz_points_activity:
                // Same order as the info button: set the active feature, run the access check,
                // then open ActivityFragment only when the check returns true. A refused check
                // leaves the navigation or dialog chosen by canAccessTelviLia in place.
                eventID = 1833;

                StartScreenManager.getInstance().setActiveFeature("telvilia");

                if (canAccessTelviLia(host)) {
                    host.navigateToFragment(ActivityFragment.TAG, null, false);
                }

                break;

            case R.id.btn_buzz_points_rewards:
                // Same order again, ending at RewardsFragment. This fragment belongs to the
                // telvilia package and is different from RewardsActivity, which the btn_rewards
                // case opens.
                eventID = 1831;

                StartScreenManager.getInstance().setActiveFeature("telvilia");

                if (canAccessTelviLia(host)) {
                    host.navigateToFragment(RewardsFragment.TAG, null, false);
                }

                break;
            case R.id.btn_internal_person_to_person:
                // From the springboard, the fragment tag goes to
                // LoginActivity.createShortcutIntent, so the screen is reached only through login.
                // Elsewhere, an existing fragment with this tag is reused and switched to tab 0,
                // and navigate builds the screen only when none is found. This
                // lookup-then-selectTab(0) pattern repeats below, and each cast assumes the
                // fragment under the tag is the named class.
                eventID = 2367;
                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(InternalPersonToPersonFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(InternalPersonToPersonFragment.TAG) == null) {
                        host.navigate(StartScreenManager.Screen.INTERNALP2P, null);
                    } else {
                        ((InternalPersonToPersonFragment) host.getSupportFragmentManager().findFragmentByTag(InternalPersonToPersonFragment.TAG)).selectTab(0);
                    }
                }
                break;
            case R.id.btn_full_person_to_person:
                // Logs 1819 from the springboard and 3005 elsewhere. It follows the same
                // shortcut-or-reuse pattern, keyed by BrateVanFragment.TAG and the FULL_P2P
                // screen.
                eventID = springboardMode
                          ? 1819
                          : 3005;

                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(BrateVanFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(BrateVanFragment.TAG) == null) {
                        host.navigate(StartScreenManager.Screen.FULL_P2P, null);
                    } else {
                        ((BrateVanFragment) host.getSupportFragmentManager().findFragmentByTag(BrateVanFragment.TAG)).selectTab(0);
                    }
                }
                break;
            case R.id.btn_fullp2psso:
                // Opens an SSO web view from a title resource and a feature string. There is no
                // mode check, so both hosts start the same intent and log the same event.
                eventID = 2676;
                host.startActivity(SsoWebViewActivity.createTypeIntent(R.string
                        .alias_sidebar_sso_bratevan_txt, "FEATURE_BRATEVAN_SSO"));
                break;
            case R.id.btn_billpay_sso:
                // Bill pay SSO follows the same single-intent form, with its own title resource
                // and feature string; it logs 2240 on both hosts.
                eventID = 2240;
                host.startActivity(SsoWebViewActivity.createTypeIntent(R.string
                        .alias_dashboard_screentitlebillpaysso_txt, "FEATURE_BILLPAY_SSO"));
                break;
            case R.id.btn_contact:
                // Apart from the event id (1067 from the springboard, 1010 elsewhere), the modes
                // differ only in the third navigateToFragment argument: true from the springboard
                // and false elsewhere. The contact screen is never wrapped in login.
                eventID = springboardMode
                          ? 1067
                          : 1010;
                if (springboardMode) {
                    host.navigateToFragment(ContactFragment.TAG, null, true);
                } else {
                    host.navigateToFragment(ContactFragment.TAG, null, false);
                }
                break;
            case R.id.btn_about:
                // The About URL becomes the data of a WebViewActivity intent, and the intent's
                // data string is checked afterwards. If the URL is rejected, nothing opens, but
                // 1012 is still logged.
                eventID = 1012;
                Intent aboutButtonIntent = WebViewActivity.createUrlIntent(ResourceResolver.instance.getWebUrl(R.string
                        .alias_aboutus_aboutus_html));
                if (UiHelper.isValidUrl(aboutButtonIntent.getDataString())) {
                    host.startActivity(aboutButtonIntent);
                }
                break;
            case R.id.btn_help:
                // The condition is negated: the dashboard logs 1356 and the springboard logs 1075.
                // 1075 is also the id the reset password button logs, so the two cannot be told
                // apart on the springboard.
                eventID = !springboardMode
                          ? 1356
                          : 1075;

                Intent helpButtonIntent = RegisterActivity.createIntent(R.string.alias_usermaintenanceurl, null);
                if (UiHelper.isValidUrl(helpButtonIntent.getDataString())) {
                    // Request code 700 is shared with the register buttons and reset password, so
                    // the host receives the same code for all of their results.
                    host.startActivityForResult(helpButtonIntent, 700);
                }
                break;
            case R.id.btn_blog:
                // Logs 1273 from the springboard and 1707 elsewhere. Like About, it opens a
                // WebViewActivity only when the URL passes isValidUrl.
                eventID = springboardMode
                          ? 1273
                          : 1707;
                Intent blogButtonIntent = WebViewActivity.createUrlIntent(ResourceResolver.instance.getWebUrl(R.string
                        .alias_blogurl));
                if (UiHelper.isValidUrl(blogButtonIntent.getDataString())) {
                    host.startActivity(blogButtonIntent);
                }
                break;
            case R.id.btn_rates:
                eventID = springboardMode
                          ? 1095
                          : 1112;
                // Unlike About and Blog, the rates URL is read with getTextValue rather than
                // getWebUrl. The result is then validated in the same way before anything starts.
                Intent ratesButtonIntent = WebViewActivity.createUrlIntent(ResourceResolver.instance.getTextValue(R.string
                        .alias_ratesbuttonurl));
                if (UiHelper.isValidUrl(ratesButtonIntent.getDataString())) {
                    host.startActivity(ratesButtonIntent);
                }
                break;
            case R.id.btn_share:
                eventID = springboardMode
                          ? 1076
                          : 1109;
                // Builds a plain-text share from two configured messages joined by a newline.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "" + ResourceResolver.instance
                        .getTextValue(R.string.alias_defaultshare_msg1_txt) + "\n" + ResourceResolver.instance
                        .getTextValue(R.string.alias_defaultshare_msg2_txt));
                // Wrapping the intent in createChooser shows the system picker with a configured
                // title. The user chooses the target app on each share instead of any default
                // being applied.
                host.startActivity(Intent.createChooser(shareIntent, ResourceResolver.instance
                        .getTextValue(R.string.alias_app_chooser_intent_txt)));
                break;
            case R.id.btn_accounts:
                // From the springboard, DashboardActivity is started through wrapWithLogin.
                // Elsewhere, the host navigates to the ACCOUNTS start screen. Both log 1094 and
                // 1706 respectively.
                eventID = springboardMode
                          ? 1094
                          : 1706;
                if (springboardMode) {
                    Intent i = ((SpringboardActivity) host).wrapWithLogin(new Intent(host, DashboardActivity.class));
                    // The extra key is a literal string, so whatever reads it must use exactly the
                    // same text for the start-screen preference to take effect.
                    i.putExtra("Extra.EXTRA_RESPECT_STARTSCREEN", true);
                    host.startActivity(i);
                } else {
                    host.navigate(StartScreenManager.Screen.ACCOUNTS, null);
                }
                break;
            case R.id.btn_account_to_account:
                // Logs 2000 from the springboard and 2003 elsewhere. The reuse check looks under
                // AccountsFragment.TAG, while a new screen is built from Screen.A2A, so an
                // existing accounts fragment is switched to tab 0 instead.
                eventID = springboardMode
                          ? 2000
                          : 2003;
                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(AccountsFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(AccountsFragment.TAG) == null) {
                        host.navigate(StartScreenManager.Screen.A2A, null);
                    } else {
                        ((AccountsFragment) host.getSupportFragmentManager().findFragmentByTag(AccountsFragment.TAG)).selectTab(0);
                    }
                }
                break;
            case R.id.btn_billpay_ipay:
                // Logs 1505 from the springboard and 1015 elsewhere. btn_billpay, btn_full_billpay
                // and btn_mibera log the same pair, so these four buttons cannot be told apart by
                // event id alone.
                eventID = springboardMode ? 1505 :
                          1015;

                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(BillPayIpayFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(BillPayIpayFragment.TAG) == null) {
                        host.navigate(StartScreenManager.Screen.BILLPAY_IPAY, null);
                    } else {
                        ((BillPayIpayFragment) host.getSupportFragmentManager().findFragmentByTag(BillPayIpayFragment.TAG))
                                .selectTab(0);
                    }
                }
                break;

            case R.id.btn_allied_billpay:
                // Logs 2167 or 1376. The BillPayFragment here is the imported app.torvavik.ui
                // class, which is distinct from the two fully qualified BillPayFragment classes in
                // the next two cases.
                eventID = springboardMode ? 2167 :
                          1376;

                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(BillPayFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(BillPayFragment.TAG) == null) {
                        host.navigate(StartScreenManager.Screen.ALLIED_BILLPAY, null);
                    } else {
                        ((BillPayFragment) host.getSupportFragmentManager().findFragmentByTag(BillPayFragment.TAG)).selectTab(0);
                    }
                }
                break;
            case R.id.btn_billpay:
                // Names app.core.features.billpay.BillPayFragment in full because the short name
                // already refers to the imported class. Swapping the classes would make the reuse
                // cast meet a fragment of the wrong type.
                eventID = springboardMode
                          ? 1505
                          : 1015;

                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(app.core.features.billpay.BillPayFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(app.core.features.billpay.BillPayFragment.TAG) == null) {
                        host.navigate(StartScreenManager.Screen.BILLPAY_BASIC, null);
                    } else {
                        ((app.core.features.billpay.BillPayFragment) host.getSupportFragmentManager().findFragmentByTag(app.core.features.billpay.BillPayFragment.TAG)).selectTab(0);
                    }
                }
                break;
            case R.id.btn_full_billpay:
                // Same pattern with app.core.screens.billpay.BillPayFragment and the BILLPAY_FULL
                // screen, again with events 1505 and 1015.
                eventID = springboardMode
                          ? 1505
                          : 1015;

                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(app.core.screens.billpay.BillPayFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(app.core.screens.billpay.BillPayFragment.TAG) == null) {
                        host.navigate(StartScreenManager.Screen.BILLPAY_FULL, null);
                    } else {
                        ((app.core.screens.billpay.BillPayFragment) host.getSupportFragmentManager().findFragmentByTag(app.core.screens.billpay.BillPayFragment.TAG)).selectTab(0);
                    }
                }
                break;
            case R.id.btn_mibera:
                // MibeRa builds its screen from BILLPAY_PAYEE and logs the same 1505/1015 pair as
                // the bill pay buttons. It reuses an existing MibeRaFragment by switching it to
                // tab 0.
                eventID = springboardMode
                          ? 1505
                          : 1015;

                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(MibeRaFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(MibeRaFragment.TAG) == null) {
                        host.navigate(StartScreenManager.Screen.BILLPAY_PAYEE, null);
                    } else {
                        ((MibeRaFragment) host.getSupportFragmentManager()
                                .findFragmentByTag(MibeRaFragment.TAG))
                                .selectTab(0);
                    }
                }
                break;
            case R.id.btn_transfers:
                // Logs 1092 from the springboard and 1476 elsewhere, using the usual
                // shortcut-or-reuse pattern for TransferFragment.
                eventID = springboardMode ? 1092 : 1476;
                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(TransferFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(TransferFragment.TAG) == null) {
                        host.navigate(StartScreenManager.Screen.TRANSFERS, null);
                    } else {
                        ((TransferFragment) host.getSupportFragmentManager().findFragmentByTag(TransferFragment.TAG)).selectTab(0);
                    }
                }
                break;
            case R.id.btn_approvals:
                // There is no reuse check here. Off the springboard, navigate to APPROVALS is
                // called on every click, even when an approvals fragment is already present.
                eventID = springboardMode
                          ? 1740
                          : 1739;
                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(ApprovalsFragment.TAG));
                } else {
                    host.navigate(StartScreenManager.Screen.APPROVALS, null);
                }
                break;
            case R.id.btn_statements:
                // Navigates to statements on both hosts, with no springboard shortcut or login
                // wrapping, and logs 1781.
                eventID = 1781;
                host.navigateToFragment(StatementsFragment.TAG, null, false);
                break;
            case R.id.btn_person_to_person:
                // The springboard shortcut uses PersonToPayeeFragment.TAG2 rather than TAG.
                // Elsewhere it always navigates to the P2P screen without a reuse check.
                eventID = springboardMode
                          ? 1512
                          : 1513;

                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(PersonToPayeeFragment.TAG2));
                } else {
                    host.navigate(StartScreenManager.Screen.P2P, null);
                }
                break;
            case R.id.btn_customer_to_customer:
                // Logs 1848 from the springboard and 1849 elsewhere, and reuses an existing
                // CustomerToCustomerFragment by tag.
                eventID = springboardMode
                          ? 1848
                          : 1849;
                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(CustomerToCustomerFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(CustomerToCustomerFragment.TAG) == null) {
                        host.navigate(StartScreenManager.Screen.C2C, null);
                    } else {
                        ((CustomerToCustomerFragment) host.getSupportFragmentManager().findFragmentByTag(CustomerToCustomerFragment.TAG))
                                .selectTab(0);
                    }
                }
                break;
            case R.id.btn_deposits:
                // The shortcut is keyed by DepositsFragment.CLASS_NAME, while the dashboard
                // navigates to the RDC start screen each time, with no reuse check.
                eventID = springboardMode
                          ? 1090
                          : 1477;

                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(DepositsFragment.CLASS_NAME));
                } else {
                    host.navigate(StartScreenManager.Screen.RDC, null);
                }

                break;
            case R.id.btn_cards:
                // The shortcut is keyed by LegacyCardControlsFragment.className. The dashboard
                // navigates to CARDS_LEGACY, logging 1285 or 1274.
                eventID = springboardMode
                          ? 1285
                          : 1274;

                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(LegacyCardControlsFragment.className));
                } else {
                    host.navigate(StartScreenManager.Screen.CARDS_LEGACY, null);
                }
                break;

            case R.id.btn_ralrovel: {
                // Off the springboard, it navigates straight to the dashboard fragment by tag
                // instead of through a StartScreenManager screen.
                eventID = springboardMode ? 2121 : 2123;

                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(RalroVelDashboardFragment
                                                                           .TAG));
                } else {
                    host.navigateToFragment(RalroVelDashboardFragment.TAG, null, false);
                }
            }
            break;
            case R.id.btn_ralrovel_new_payment: {
                // Only the springboard starts the merchant picker, for a result with request code
                // 1. On other hosts the button still logs 2122 but opens nothing.
                if (springboardMode) {
                    host.startActivityForResult(new Intent(host, RalroVelSelectMerchant.class),
                                                1);
                }
                eventID = 2122;
            }
            break;


            case R.id.btn_geezeo: {
                // Geezeo and MX both open ExternalInterfaceActivity and differ only in the
                // INTERFACE_ID extra and the screen title. eventID is assigned after
                // startActivity, which makes no difference because logging waits until after the
                // switch.
                Intent geezeoIntent = new Intent(host, ExternalInterfaceActivity.class);
                geezeoIntent.putExtra("com.dortevik.extra.INTERFACE_ID", "Geezeo");
                geezeoIntent.putExtra("com.dortevik.extra.SCREEN_TITLE",
                                      ResourceResolver.instance
                                              .getTextValue(R.string.alias_dashboard_screentitle_geezeo_txt));
                host.startActivity(geezeoIntent);
                eventID = 2144;
            }
            break;

            case R.id.btn_mx_sso: {
                // Same as Geezeo, with INTERFACE_ID "MX", its own title resource and event 2145.
                Intent mxIntent = new Intent(host, ExternalInterfaceActivity.class);
                mxIntent.putExtra("com.dortevik.extra.INTERFACE_ID", "MX");
                mxIntent.putExtra("com.dortevik.extra.SCREEN_TITLE",
                                  ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitle_mxsso_txt));
                host.startActivity(mxIntent);
                eventID = 2145;
            }
            break;

            case R.id.btn_monotto_sso: {
                // Monotto uses the SSO web view form with its own title and feature string,
                // logging 2475 on both hosts.
                eventID = 2475;
                host.startActivity(SsoWebViewActivity.createTypeIntent(R.string.alias_dashboard_screentitlemonottosso_txt,
                                                                       "FEATURE_MONOTTO_SSO"));
            }
            break;
            case R.id.btn_auxmenu: {
                // Before the auxiliary menu opens, any AccountDetailsFragment found by tag has its
                // search view's focus cleared. Either the fragment or its searchView may be null,
                // and then the step is skipped.
                AccountDetailsFragment adf =
                        (AccountDetailsFragment) host.getSupportFragmentManager().findFragmentByTag(AccountDetailsFragment.TAG);
                if (adf != null && null != adf.searchView) {
                    adf.searchView.clearFocus();
                }
                eventID = 2202;
                host.startActivity(new Intent(host, AuxiliaryBaseActivity.class));
            }
            break;
            case R.id.btn_ffdcsso1:
                // The twenty ffdc SSO buttons each pass their own title resource and a matching
                // number string, "1" through "20", to launchSso. None assigns eventID, so no event
                // is logged for them.
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_1_txt,
                          "1");
                break;

            case R.id.btn_ffdcsso2:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_2_txt,
                          "2");
                break;

            case R.id.btn_ffdcsso3:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_3_txt,
                          "3");
                break;

            case R.id.btn_ffdcsso4:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_4_txt,
                          "4");
                break;

            case R.id.btn_ffdcsso5:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_5_txt,
                          "5");
                break;

            case R.id.btn_ffdcsso6:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_6_txt,
                          "6");
                break;

            case R.id.btn_ffdcsso7:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_7_txt,
                          "7");
                break;

            case R.id.btn_ffdcsso8:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_8_txt,
                          "8");
                break;

            case R.id.btn_ffdcsso9:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_9_txt,
                          "9");
                break;

            case R.id.btn_ffdcsso10:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_10_txt,
                          "10");
                break;

            case R.id.btn_ffdcsso11:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_11_txt,
                          "11");
                break;

            case R.id.btn_ffdcsso12:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_12_txt,
                          "12");
                break;

            case R.id.btn_ffdcsso13:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_13_txt,
                          "13");
                break;

            case R.id.btn_ffdcsso14:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_14_txt,
                          "14");
                break;

            case R.id.btn_ffdcsso15:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_15_txt,
                          "15");
                break;

            case R.id.btn_ffdcsso16:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_16_txt,
                          "16");
                break;

            case R.id.btn_ffdcsso17:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_17_txt,
                          "17");
                break;

            case R.id.btn_ffdcsso18:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_18_txt,
                          "18");
                break;

            case R.id.btn_ffdcsso19:
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_19_txt,
                          "19");
                break;

            case R.id.btn_ffdcsso20:
                // Last of the ffdc series. A further button needs its own case with a title
                // resource and the next id string.
                launchSso(R.string.alias_dashboard_screentitle_ffdc_sso_20_txt,
                          "20");
                break;

            case R.id.btn_sso_new_account:
                // New-account SSO, logging 1913; it does not touch the new-account state that
                // btn_new_account sets.
                eventID = 1913;
                host.startActivity(SsoWebViewActivity.createTypeIntent(R.string
                        .alias_dashboard_screentitlessonewaccount_txt, "FEATURE_NEW_ACCOUNT_SSO"));
                break;
            case R.id.btn_sso_account_to_account:
                // A2A SSO, logging 2267, with the same intent form as the other feature SSO
                // buttons.
                eventID = 2267;
                host.startActivity(SsoWebViewActivity.createTypeIntent(R.string
                        .alias_dashboard_screentitlessoaccounttoaccount_txt, "FEATURE_A2A_SSO"));
                break;
            case R.id.btn_web1: {
                // The web buttons first build an empty ACTION_VIEW intent, then attach the URL and
                // start it only when the URL validates. wb1 logs 2188 either way.
                Intent wb1 = new Intent(Intent.ACTION_VIEW);
                eventID = 2188;
                if (UiHelper.isValidUrl(ResourceResolver.instance.getWebUrl(R.string.alias_webbutton1_url_txt))) {
                    wb1.setData(Uri.parse(ResourceResolver.instance.getWebUrl(R.string.alias_webbutton1_url_txt)));
                    host.startActivity(wb1);
                }
            }
            break;
            case R.id.btn_web2: {
                // Same as web button 1 with its own URL resource; it logs 2189.
                Intent wb2 = new Intent(Intent.ACTION_VIEW);
                eventID = 2189;
                if (UiHelper.isValidUrl(ResourceResolver.instance.getWebUrl(R.string.alias_webbutton2_url_txt))) {
                    wb2.setData(Uri.parse(ResourceResolver.instance.getWebUrl(R.string.alias_webbutton2_url_txt)));
                    host.startActivity(wb2);
                }
            }
            break;
            case R.id.btn_web3: {
                // Same as web button 1 with its own URL resource; it logs 2190.
                Intent wb3 = new Intent(Intent.ACTION_VIEW);
                eventID = 2190;
                if (UiHelper.isValidUrl(ResourceResolver.instance.getWebUrl(R.string.alias_webbutton3_url_txt))) {
                    wb3.setData(Uri.parse(ResourceResolver.instance.getWebUrl(R.string.alias_webbutton3_url_txt)));
                    host.startActivity(wb3);
                }
            }
            break;
            case R.id.btn_business_login: {
                // Only the springboard acts. It opens login with the account-details shortcut and
                // the SHORTCUT_TO_BUSINESS_LOGIN_VIEW extra set to true. Elsewhere 2135 is logged
                // and nothing opens.
                eventID = 2135;
                if (springboardMode) {
                    SpringboardActivity springboard = (SpringboardActivity) host;
                    Intent businessLoginIntent = LoginActivity.createShortcutIntent(AccountDetailsFragment.TAG);
                    businessLoginIntent.putExtra("com.dortevik.intent.extra.SHORTCUT_TO_BUSINESS_LOGIN_VIEW", true);
                    springboard.startActivity(businessLoginIntent);
                }
            }
            break;
            case R.id.btn_termsofuse: {
                // The terms URL comes from getLocalUrl, unlike the web URLs above. It logs 1093
                // from the springboard and 2235 elsewhere.
                eventID = springboardMode
                          ? 1093
                          : 2235;
                Intent termsIntent = WebViewActivity.createUrlIntent(ResourceResolver.instance.getLocalUrl(R.string.alias_termsofuseurl));
                if (UiHelper.isValidUrl(termsIntent.getDataString())) {
                    host.startActivity(termsIntent);
                }
            }
            break;
            case R.id.btn_privacypolicy: {
                eventID = 2236;
                // The privacy URL is read with getTextValue and validated from the intent's data
                // string. It logs 2236 in both modes.
                Intent privacyIntent = WebViewActivity.createUrlIntent(ResourceResolver.instance.getTextValue(R.string.alias_privacyurl));
                if (UiHelper.isValidUrl(privacyIntent.getDataString())) {
                    host.startActivity(privacyIntent);
                }
            }
            break;
            // Three register button ids share this branch and log 1073. RegisterActivity opens
            // with request code 700 only when the registration URL validates.
            case R.id.b_regstr_pin_horz:
            case R.id.b_regstr_pin_vert:
            case R.id.register_button:
                eventID = 1073;
                Intent hIntent = RegisterActivity.createIntent(R.string.alias_registrationurl, null);
                if (UiHelper.isValidUrl(hIntent.getDataString())) {
                    host.startActivityForResult(hIntent, 700);
                }

                break;
            case R.id.reset_password_button:
                // Uses the same maintenance URL resource as the help button and the same request
                // code 700. Its event is set after the start attempt, which still precedes
                // logging.
                Intent resetPasswordIntent = RegisterActivity.createIntent(R.string.alias_usermaintenanceurl, null);
                if (UiHelper.isValidUrl(resetPasswordIntent.getDataString())) {
                    host.startActivityForResult(resetPasswordIntent, 700);
                }
                eventID = 1075;
                break;
            case R.id.btn_onboard:
                eventID = 1790;
                // These branches hand a request object to host.requestManager instead of
                // navigating. Each passes false for both flag arguments, and what the request then
                // shows is up to the request manager.
                host.requestManager.submit(false, new OnboardRequest(), false);
                break;
            case R.id.btn_checkwithdrawal:
                eventID = 1907;
                host.requestManager.submit(false, new CheckWithdrawalScreen(), false);
                break;
            case R.id.btn_checkstatus:
                eventID = 1908;
                host.requestManager.submit(false, new CheckStatusScreen(), false);
                break;
            case R.id.btn_account_details: {
                // host.accountRef is read once. When it is null, an OptionalValue holding null is
                // passed instead, so FeatureScreen always receives a non-null second argument.
                CloseableRef accountRef = host.accountRef;
                eventID = 1820;
                host.requestManager.submit(false, new FeatureScreen("accountdetails",
                        accountRef == null ? new OptionalValue<>(null) : accountRef), false);
            }
            break;

            case R.id.btn_profile:
                eventID = 1789;
                // Profile and support pass fixed feature codes, "personnelinfo" and "tickets",
                // with null as the second argument, logging 1789 and 1788.
                host.requestManager.submit(false, new FeatureScreen("personnelinfo", null), false);
                break;
            case R.id.btn_support:
                eventID = 1788;
                host.requestManager.submit(false, new FeatureScreen("tickets", null), false);
                break;
            case R.id.btn_new_account:
                // The shared new-account state is marked started before the request is submitted,
                // so it already reads true when the request is handled.
                App.sharedInstance.appConfig.getNewAccountState().started = true;
                eventID = 1823;
                host.requestManager.submit(false, new NewAccountsRequest(), false);
                break;
            case R.id.btn_eforms1:
                eventID = 1773;
                // The six eForms buttons read their feature codes from resources. eForms 1–3 log
                // 1773–1775 and eForms 4–6 log 1840–1842; originate payments works the same way
                // with 1893.
                host.requestManager.submit(false, new FeatureScreen(ResourceResolver.instance
                        .getTextValue(R.string.alias_eforms1_feature_code), null), false);
                break;
            case R.id.btn_eforms2:
                eventID = 1774;
                host.requestManager.submit(false, new FeatureScreen(ResourceResolver.instance
                        .getTextValue(R.string.alias_eforms2_feature_code), null), false);
                break;
            case R.id.btn_eforms3:
                eventID = 1775;
                host.requestManager.submit(false, new FeatureScreen(ResourceResolver.instance
                        .getTextValue(R.string.alias_eforms3_feature_code), null), false);
                break;
            case R.id.btn_eforms4:
                eventID = 1840;
                host.requestManager.submit(false, new FeatureScreen(ResourceResolver.instance
                        .getTextValue(R.string.alias_eforms4_feature_code), null), false);
                break;
            case R.id.btn_eforms5:
                eventID = 1841;
                host.requestManager.submit(false, new FeatureScreen(ResourceResolver.instance
                        .getTextValue(R.string.alias_eforms5_feature_code), null), false);
                break;
            case R.id.btn_eforms6:
                eventID = 1842;
                host.requestManager.submit(false, new FeatureScreen(ResourceResolver.instance
                        .getTextValue(R.string.alias_eforms6_feature_code), null), false);
                break;
            case R.id.btn_originate_payments:
                eventID = 1893;
                host.requestManager.submit(false, new FeatureScreen(ResourceResolver.instance
                        .getTextValue(R.string.alias_originate_payments_feature_code), null), false);
                break;
            case R.id.btn_positive_pay:
                // Navigates by a literal tag string. No event id is assigned, so nothing is
                // logged.
                host.navigateToFragment("positive_pay_account_reconciliation", null, false);
                break;
            case R.id.btn_fico: {
                // Logs 2241 from the springboard and 2234 elsewhere. The springboard goes through
                // the login shortcut, and other hosts navigate straight to the fragment.
                eventID = springboardMode
                          ? 2241
                          : 2234;
                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(FicoScoreFragment.TAG));
                } else {
                    host.navigateToFragment(FicoScoreFragment.TAG, null, false);
                }
            }
            break;

            case R.id.btn_externalurl1: {
                // The six external URL buttons open ExternalUrlActivity, told apart by TYPE_CODE
                // "1" to "6". Buttons 1–3 take dashboard title resources and 4–6 auxiliary menu
                // ones, logging 1770–1772 and 2237–2239.
                Intent eiuIntent1 = new Intent(host, ExternalUrlActivity.class);
                eiuIntent1.putExtra("com.dortevik.extra.TYPE_CODE", "1");
                eiuIntent1.putExtra("com.dortevik.extra.SCREEN_TITLE",
                                    ResourceResolver.instance.getTextValue(R.string
                                                                                   .alias_dashboard_screentitleexternalurl1_txt));
                host.startActivity(eiuIntent1);
                eventID = 1770;
            }
            break;

            case R.id.btn_externalurl2: {
                Intent eiuIntent2 = new Intent(host, ExternalUrlActivity.class);
                eiuIntent2.putExtra("com.dortevik.extra.TYPE_CODE", "2");
                eiuIntent2.putExtra("com.dortevik.extra.SCREEN_TITLE",
                                    ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleexternalurl2_txt));
                host.startActivity(eiuIntent2);
                eventID = 1771;
            }
            break;

            case R.id.btn_externalurl3: {
                Intent eiuIntent3 = new Intent(host, ExternalUrlActivity.class);
                eiuIntent3.putExtra("com.dortevik.extra.TYPE_CODE", "3");
                eiuIntent3.putExtra("com.dortevik.extra.SCREEN_TITLE",
                                    ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleexternalurl3_txt));
                host.startActivity(eiuIntent3);
                eventID = 1772;
            }
            break;

            case R.id.btn_externalurl4: {
                Intent eiuIntent4 = new Intent(host, ExternalUrlActivity.class);
                eiuIntent4.putExtra("com.dortevik.extra.TYPE_CODE", "4");
                eiuIntent4.putExtra("com.dortevik.extra.SCREEN_TITLE",
                                    ResourceResolver.instance.getTextValue(R.string.alias_auxiliarymenu_externalurl4button_txt));
                host.startActivity(eiuIntent4);
                eventID = 2237;
            }
            break;

            case R.id.btn_externalurl5: {
                Intent eiuIntent5 = new Intent(host, ExternalUrlActivity.class);
                eiuIntent5.putExtra("com.dortevik.extra.TYPE_CODE", "5");
                eiuIntent5.putExtra("com.dortevik.extra.SCREEN_TITLE",
                                    ResourceResolver.instance.getTextValue(R.string.alias_auxiliarymenu_externalurl5button_txt));
                host.startActivity(eiuIntent5);
                eventID = 2238;
            }
            break;

            case R.id.btn_externalurl6: {
                Intent eiuIntent6 = new Intent(host, ExternalUrlActivity.class);
                eiuIntent6.putExtra("com.dortevik.extra.TYPE_CODE", "6");
                eiuIntent6.putExtra("com.dortevik.extra.SCREEN_TITLE",
                                    ResourceResolver.instance.getTextValue(R.string.alias_auxiliarymenu_externalurl6button_txt));
                host.startActivity(eiuIntent6);
                eventID = 2239;
            }
            break;

            case R.id.btn_push_notification:


                // Posts a local notification with fixed test text and no logged event.
                PushNotifier pushNotifier = new PushNotifier(host);

                // Tapping the notification starts SplashScreen with the launch-from-notification
                // action. CLEAR_TOP removes the activities above an existing SplashScreen in its
                // task.
                final Intent pushNotificationIntent = new Intent(host, SplashScreen.class);
                pushNotificationIntent.setAction("com.dortevik.intent.action.ACTION_LAUNCH_FROM_NOTIFICATION");
                pushNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                pushNotifier.showNotification("Test Title", "Test message." , pushNotificationIntent);
                break;

            // Does nothing in the switch. Its only effects are the drawer closing and the mode
            // update that run before the switch.
            case R.id.btn_sami_content_debug:
                break;
            case R.id.btn_loans:
                // Logs 2244 or 2243. Off the springboard, it reuses an existing
                // LoansDashboardFragment or else navigates to it by tag rather than through a
                // start screen.
                eventID = springboardMode
                          ? 2244
                          : 2243;
                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(LoansDashboardFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(LoansDashboardFragment.TAG) == null) {
                        host.navigateToFragment(LoansDashboardFragment.TAG, null, false);
                    } else {
                        ((LoansDashboardFragment) host.getSupportFragmentManager()
                                .findFragmentByTag(LoansDashboardFragment.TAG))
                                .selectTab(0);
                    }
                }
                break;
            case R.id.btn_directory:
                // Both hosts open the same DirectoryActivity; only the event differs, 1550 from
                // the springboard and 1708 elsewhere.
                eventID = springboardMode
                          ? 1550
                          : 1708;
                host.startActivity(new Intent(host, DirectoryActivity.class));
                break;
            case R.id.btn_rewards:
                eventID = 1491;

                boolean isRewardsEnabled;
                // Rewards needs a user session and the alias_is_rewards_enabled resource, which is
                // read with false as the default. Without a session the resource is not consulted.
                // When disabled, a no-data snackbar appears instead, and 1491 is logged in both
                // outcomes.
                if (App.sharedInstance.appConfig.getUserSession() != null) {
                    isRewardsEnabled = ResourceResolver.instance.getBooleanOr(R.string.alias_is_rewards_enabled, false);
                } else {
                    isRewardsEnabled = false;
                }

                if (isRewardsEnabled) {
                    Intent rewardsIntent = new Intent(host, RewardsActivity.class);
                    host.startActivity(rewardsIntent);
                } else {
                    host.showMessageSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_global_screen_message_no_data_available_txt));
                }
                break;
            case R.id.btn_personalize:
                eventID = 1091;
                // Acts only on the springboard, through the login shortcut. Elsewhere 1091 is
                // logged and nothing opens.
                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(PersonalizeFragment.TAG));
                }
                break;
            case R.id.btn_retail_plus:
                // Logs 1858 or 1859, and reuses an existing FenbeRiaTabsFragment by switching it
                // to tab 0.
                eventID = springboardMode ? 1858 : 1859;

                if (springboardMode) {
                    ((SpringboardActivity) host).startActivity(LoginActivity.createShortcutIntent(FenbeRiaTabsFragment.TAG));
                } else {
                    if (host.getSupportFragmentManager().findFragmentByTag(FenbeRiaTabsFragment.TAG) == null) {
                        host.navigate(StartScreenManager.Screen.RETAIL_PLUS, null);
                    } else {
                        ((FenbeRiaTabsFragment) host.getSupportFragmentManager().findFragmentByTag(FenbeRiaTabsFragment.TAG)).selectTab(0);
                    }
                }

                break;
            case R.id.btn_retail_plus_admin:
                eventID = 1876;
                // The active feature is set first. If the admin fragment already exists, nothing
                // else happens; unlike the other reuse branches, there is no tab reset.
                StartScreenManager.getInstance().setActiveFeature("fenberia");
                if (host.getSupportFragmentManager().findFragmentByTag(FenbeRiaAdminFragment.TAG) == null) {
                    host.navigateToFragment(FenbeRiaAdminFragment.TAG, null, false);
                }
                break;
            case R.id.btn_retail_plus_approvals:
                eventID = 2201;
                // Opens business approvals by tag on either host and logs 2201.
                host.navigateToFragment(BusinessApprovalsFragment.TAG, null, false);
                break;
            case R.id.btn_checkreorder: {
                // Logs 1508 from the springboard and 1511 elsewhere; both hosts start
                // CheckReorderActivity directly.
                eventID = springboardMode
                          ? 1508
                          : 1511;
                host.startActivity(new Intent(host, CheckReorderActivity.class));
                break;
            }
            case R.id.btn_secure_email:
                // The secure email badge is reset to zero before navigating, so the count clears
                // on the click itself.
                App.sharedInstance.appConfig.badgeCounter.setCount(R.id.btn_secure_email, 0);
                eventID = 1843;
                host.navigateToFragment(SecureEmailFragment.TAG, null, false);
                break;


        }


        // At most one event per click, logged after the switch. It is logged even when the case
        // launched nothing, such as an invalid URL or a refused permission. canAccessTelviLia
        // may already have logged its own event before this one.
        if (eventID != -1) {
            UiHelper.getInstanceOrDefault().logEvent(eventID);
        }

    }

    /**
     * Opens an ffdc SSO web view from the given title resource and id string. The condition reads
     * the shared AppSession.userDetails; when it is empty the click is dropped, and
     * handleButtonClick logs no event for these buttons in any case.
     */
    public final void launchSso(int title, String ffdcId){

        // ignore button press if the user details are empty
        if (!AppSession.userDetails.isEmpty() ) {
            host.startActivity(
                    SsoWebViewActivity.createFfdcSsoIntent(title, ffdcId));
        }

    }

    /**
     * Decides whether Buzz Points screens may open, and returns true only when the status code is
     * "200" and the user is both enrolled and linked (verified, as the loyalty login reports it).
     * Every other outcome returns false, and some
     * also navigate or show a dialog. Callers must not navigate again when this returns false. The
     * parameter shadows the host field, and only the parameter is used here.
     */
    public final boolean canAccessTelviLia(BaseActivity host) {
        // All five values are read from the TelviLiaStatus singleton at call time, so the result
        // reflects whatever status was last stored there; nothing here refreshes it.
        String status = TelviLiaStatus.getInstance().statusCode;
        boolean isEnrolled = TelviLiaStatus.getInstance().enrolled;
        boolean isLinked = TelviLiaStatus.getInstance().verified;
        String enrollMsg = TelviLiaStatus.getInstance().enrollMessage;
        String errorMsg = TelviLiaStatus.getInstance().statusText;

        // BuzzPoint accessible
        if (status.equals("200") && isEnrolled && isLinked) {

            // This is the only path that returns true. For example, statusCode "200" with enrolled
            // and verified both true lets the caller open its own Buzz Points screen.
            return true;

            // User not enrolled
        } else if (status.equals("200") && !isEnrolled) {

            // Logged before the caller's own event. A refused click on the info button therefore
            // logs 1835 here and then 1834 after handleButtonClick's switch.
            UiHelper.getInstanceOrDefault().logEvent(1835);

            // This public method can be called without handleButtonClick having closed the drawer
            // first, so it closes the drawer here before showing sign-up. This branch is taken
            // whenever the user is not enrolled, whatever verified holds.
            if (host instanceof  DashboardActivity) {
                ((DashboardActivity)host).closeDrawerIfOpen();
            }


            // Show the sign-up screen
            host.navigateToFragment(TelviLiaSignUpFragment.TAG, null, false);

            //Buzzpoint not accessible
            return false;

            // User is enrolled but not linked
        } else if (status.equals("200") && isEnrolled && !isLinked) {

            // Display linking msg in a dialog
            host.showMessageDialog(ResourceResolver.instance.getTextValue(R.string
                    .alias_buzz_points_sign_up_success_message_title_txt), ResourceResolver.instance.getTextValue(R
                    .string.alias_buzz_points_sign_up_success_message_txt) + enrollMsg);

            //Buzzpoint not accessible
            return false;

            // Status 201, show the error message
        } else if (status.equals("201")) {

            // For status "201", statusText becomes the dialog message with a null title and the
            // drawer is closed; control then reaches the final return false.
            host.showMessageDialog((String) null, errorMsg);

            if (host instanceof DashboardActivity) {
                ((DashboardActivity)host).closeDrawerIfOpen();
            }

        }

        // Reached after the "201" dialog, and for any other status such as "500", where nothing is
        // shown and the caller simply does not navigate.
        return false;

    }
}

/*
 * Routes navigation requests to fragments inside an activity. navigateTo accepts only start-screen
 * keys, records the choice and resolves it to a request tag. startComponent turns a tag into a
 * fragment, reusing one already registered under that tag or creating one by case-insensitive
 * match, then replaces the container or shows the contact dialog. handleBack pops the back stack
 * or, when the stack is empty, picks a fallback for the dashboard. Each path that completes
 * reports its outcome as DialogOptions built from a label and flags.
 */
package app.navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dortevik.App;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.accounts.AccountsFragment;
import app.accounts.details.AccountDetailsFragment;
import alerts.config.AlertsFragment;
import app.approvals.ApprovalsFragment;
import app.approvals.ui.BusinessApprovalsFragment;
import app.core.features.billpay.BillPayFragment;
import app.billpay.ipay.BillPayIpayFragment;
import app.branding.StartScreenManager;
import app.telvilia.TelviLiaInfoFragment;
import app.telvilia.TelviLiaSignUpFragment;
import app.telvilia.activity.ActivityFragment;
import app.telvilia.rewards.AllRewardsFragment;
import app.telvilia.rewards.RewardsFragment;
import app.c2c.ui.CustomerToCustomerFragment;
import app.callback.IntentRouterImpl;
import app.callback.RequestTag;
import app.cards.control.BankCardsInfoFragment;
import app.cards.legacy.controls.LegacyCardControlsFragment;
import app.contact.ContactFragment;
import app.data.AppState;
import app.deposits.DepositsFragment;
import fico.FicoScoreFragment;
import app.bratevan.fragment.BrateVanFragment;
import app.idling.SessionChecker;
import app.dialogs.ConfirmSaveDialogFragment;
import app.loans.dashboard.LoansDashboardFragment;
import app.ralrovel.dashboard.RalroVelDashboardFragment;
import app.p2p.PersonToPayeeFragment;
import app.p2p.PersonToPersonFragment;
import app.mibera.fragment.MibeRaFragment;
import app.payments.fenberia.FenbeRiaAdminFragment;
import app.lormedor.LormeDorFragment;
import app.resources.ResourceResolver;
import app.fenberia.bridge.FenbeRiaTabsFragment;
import app.statements.StatementsFragment;
import app.transfer.screen.SmartTransferFragment;
import app.transfer.screen.TransferFragment;
import app.transfers.internalp2p.InternalPersonToPersonFragment;
import app.ui.secureemail.SecureEmailFragment;
import app.util.DialogHelper;
import telvilia.offers.TelviLiaOffersFragment;
import personalize.PersonalizeFragment;

import java.util.ArrayList;

/**
 * Keeps no navigation state besides featureAccess; back stack and fragments live in the
 * FragmentManager passed to each call.
 */
public class FragmentNavigator implements Navigator {

    /**
     * Consulted before any transaction while the session is unusable. startComponent casts it to
     * IntentRouterImpl, so the instance passed in must be of that type.
     */
    public final RequestTag featureAccess;

    public DialogOptions navigateTo(final SessionListener destinationKey, final Bundle args,
                                       final FragmentManager fm, final View parent) {

        // Any other key type fails at once with an IllegalArgumentException that names its class.
        if (!(destinationKey instanceof StartScreenManager.Screen)) {
            throw new IllegalArgumentException(DialogHelper.messageBuilder("Unable to start component using navigation key of type ").append(destinationKey.getClass().getName()).toString());
        }

        StartScreenManager.Screen screen = (StartScreenManager.Screen) destinationKey;
        StartScreenManager startScreenManager = StartScreenManager.getInstance();
        startScreenManager.recordSelection(screen);
        // addToBackStack is false, so navigating by key also clears the back stack before the new
        // screen is shown.
        return startComponent(startScreenManager.getConfig(screen).request, args, false, fm, parent);
    }

    public DialogOptions handleBack(final FragmentManager fm, final Context context, final View parent) {

        DialogOptions.Builder builder;

        // Only a DashboardActivity context gets the fallbacks below; elsewhere an empty back stack
        // yields default options.
        final boolean isDashboardVisible = context instanceof DashboardActivity;

        int entryCount = fm.getBackStackEntryCount();

        // A non-empty stack is just popped; popBackStack is asynchronous, so the top entry is
        // still present when this method returns.
        if (entryCount > 0) {

            fm.popBackStack();
            builder = new DialogOptions.Builder();
            builder.required = true;
        } else {

            // Each lookup by tag returns null when that screen is not in the manager, and the
            // checks below treat null as not showing.
            AccountDetailsFragment f = (AccountDetailsFragment) fm.findFragmentByTag(AccountDetailsFragment.TAG);
            SecureEmailFragment s = (SecureEmailFragment) fm.findFragmentByTag(SecureEmailFragment.TAG);

            // Back from visible account details on the dashboard asks for logout confirmation when
            // the session is no longer valid, and otherwise returns required and cancelable
            // options.
            if (f != null && (f.isVisible() && isDashboardVisible)) {
                final boolean isSessionValid = new SessionChecker(App.sharedInstance.getApplicationContext()).isSessionValid();
                if (!isSessionValid) {

                    new ConfirmSaveDialogFragment().show(fm, "logoutFragmentDialog");
                    builder = new DialogOptions.Builder();
                    builder.required = true;
                } else {

                    builder = new DialogOptions.Builder();
                    builder.required = true;
                    builder.cancelable = true;
                }
            } else if (isDashboardVisible && s != null && s.webView.canGoBack()) {

                // History inside the secure email web view is used up first, one page per back
                // press.
                s.webView.goBack();
                builder = new DialogOptions.Builder();
                builder.required = true;
            } else if (isDashboardVisible &&
                    ResourceResolver.instance.getBoolean2(R.string.alias_is_accounts_enabled)) {

                // Other dashboard screens fall back to the accounts screen when that feature is
                // enabled. For example, back on a transfer screen with an empty stack, no visible
                // account details and no secure email history lands on accounts.
                if (f == null || !f.isVisible()) {
                    navigateTo(StartScreenManager.Screen.ACCOUNTS, null, fm, parent);
                }
                builder = new DialogOptions.Builder();
                builder.required = true;
            } else if (!isDashboardVisible) {
                // Outside the dashboard no flags are set, so the builder defaults are returned.
                builder = new DialogOptions.Builder();
            } else {
                // Dashboard with accounts disabled runs the same session check as the
                // account-details case.
                final boolean isSessionValid = new SessionChecker(App.sharedInstance.getApplicationContext()).isSessionValid();
                if (!isSessionValid) {

                    new ConfirmSaveDialogFragment().show(fm, "logoutFragmentDialog");
                    builder = new DialogOptions.Builder();
                    builder.required = true;
                } else {

                    builder = new DialogOptions.Builder();
                    builder.required = true;
                    builder.cancelable = true;
                }
            }
        }
        return builder.build();
    }

    public DialogOptions startComponent(final String requestTag, final Bundle args,
                                           final boolean addToBackStack, final FragmentManager fm, final View parent) {

        DialogOptions.Builder builder;

        // While the session is unusable and the router says this tag can be navigated to, nothing
        // is committed. Options with the tag as label, required false and dismissible true are
        // returned instead.
        if (!AppState.appData.session.isUsable()
                && ((IntentRouterImpl) featureAccess).canNavigate(requestTag)) {

            builder = new DialogOptions.Builder();
            builder.label = requestTag;
            builder.required = false;
            builder.dismissible = true;
            return builder.build();
        }

        // throw null raises a NullPointerException when no fragment manager is given.
        if (fm == null) {
            throw null;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // Enter and exit animations apply when a screen is pushed; the pop-enter slot is 0, so a
        // fragment coming back plays no enter animation.
        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, 0,
                R.animator.fragment_exit);

        // A fragment already registered under this tag is reused as is: it is not rebuilt, gets no
        // new arguments and is not added to the back stack.
        Fragment fragment = fm.findFragmentByTag(requestTag);
        ContactFragment contactFragment = null;

        if (fragment == null) {

            // Tags are compared, ignoring case, against each screen's constant in order; the first
            // match wins.
            if(requestTag.equalsIgnoreCase(AccountDetailsFragment.TAG)) {

                fragment = new AccountDetailsFragment();
            } else if(requestTag.equalsIgnoreCase(ApprovalsFragment.TAG)) {

                fragment = new ApprovalsFragment();
            } else if(requestTag.equalsIgnoreCase(TransferFragment.TAG)) {

                // Some tags choose between two classes by a boolean resource. For example, with
                // sweep transfers enabled the TransferFragment tag opens a SmartTransferFragment,
                // which is still registered under the requested tag.
                final boolean sweepTransEnabled = ResourceResolver.instance.getBoolean2(R.string.alias_is_sweep_transfers_enabled_bol);
                if(sweepTransEnabled) {

                    fragment = new SmartTransferFragment();
                } else {

                    fragment = new TransferFragment();
                }
            } else if (requestTag.equalsIgnoreCase(DepositsFragment.CLASS_NAME)) {

                fragment = new DepositsFragment();
            } else if (requestTag.equalsIgnoreCase(RewardsFragment.TAG)) {

                fragment = new RewardsFragment();
            } else if(requestTag.equalsIgnoreCase(AllRewardsFragment.TAG)) {

                fragment = new AllRewardsFragment();
            } else if(requestTag.equalsIgnoreCase(TelviLiaOffersFragment.TAG)) {

                fragment = new TelviLiaOffersFragment();
            } else if(requestTag.equalsIgnoreCase(ActivityFragment.TAG)) {

                fragment = new ActivityFragment();
            } else if(requestTag.equalsIgnoreCase(TelviLiaInfoFragment.TAG)) {

                fragment = new TelviLiaInfoFragment();
            } else if(requestTag.equalsIgnoreCase(TelviLiaSignUpFragment.TAG)) {

                fragment = new TelviLiaSignUpFragment();
            } else if(requestTag.equalsIgnoreCase(ContactFragment.TAG)) {

                // ContactFragment is held apart because it is started through show(transaction,
                // tag) instead of a container replace.
                contactFragment = new ContactFragment();
            } else if(requestTag.equalsIgnoreCase(SecureEmailFragment.TAG)) {

                fragment = new SecureEmailFragment();
            } else if(requestTag.equalsIgnoreCase(app.torvavik.ui.BillPayFragment.TAG)) {

                fragment = new app.torvavik.ui.BillPayFragment();
            } else if(requestTag.equalsIgnoreCase(MibeRaFragment.TAG)) {

                fragment = new MibeRaFragment();
            } else if(requestTag.equalsIgnoreCase(app.core.features.billpay.BillPayFragment.TAG)) {

                fragment = new app.core.features.billpay.BillPayFragment();
            } else if(requestTag.equalsIgnoreCase(LegacyCardControlsFragment.className) ||
                requestTag.equalsIgnoreCase(BankCardsInfoFragment.TAG)) {

                // Either card tag leads to the same choice, decided only by the legacy-UI flag.
                final boolean shouldUseLegacyUi = ResourceResolver.instance.getBoolean2(R.string.alias_cards_should_use_legacy_ui);
                if(shouldUseLegacyUi) {

                    fragment = new LegacyCardControlsFragment();
                } else {

                    fragment = new BankCardsInfoFragment();
                }
            } else if(requestTag.equalsIgnoreCase(StatementsFragment.TAG)) {

                fragment = new StatementsFragment();
            } else if(requestTag.equalsIgnoreCase(BrateVanFragment.TAG)) {

                fragment = new BrateVanFragment();
            } else if(requestTag.equalsIgnoreCase(PersonToPayeeFragment.TAG2) ||
                requestTag.equalsIgnoreCase(PersonToPersonFragment.TAG)) {

                // Both person-to-person tags go through the same switch on the m2m flag.
                final boolean isM2MEnabled = ResourceResolver.instance.getBoolean2(R.string.alias_is_m2m_enabled);
                if(isM2MEnabled) {

                    fragment = new PersonToPersonFragment();
                } else {

                    fragment = new PersonToPayeeFragment();
                }
            } else if(requestTag.equalsIgnoreCase(AccountsFragment.TAG)) {

                fragment = new AccountsFragment();
            } else if(requestTag.equalsIgnoreCase(CustomerToCustomerFragment.TAG)) {

                fragment = new CustomerToCustomerFragment();
            } else if(requestTag.equalsIgnoreCase(InternalPersonToPersonFragment.TAG)) {

                fragment = new InternalPersonToPersonFragment();
            } else if(requestTag.equalsIgnoreCase(FenbeRiaTabsFragment.TAG)) {

                fragment = new FenbeRiaTabsFragment();
            } else if(requestTag.equalsIgnoreCase(FenbeRiaAdminFragment.TAG)) {

                fragment = new FenbeRiaAdminFragment();
            } else if(requestTag.equalsIgnoreCase(BusinessApprovalsFragment.TAG)) {

                fragment = new BusinessApprovalsFragment();
            } else if(requestTag.equalsIgnoreCase(PersonalizeFragment.TAG)) {

                fragment = new PersonalizeFragment();
            } else if(requestTag.equalsIgnoreCase(app.core.screens.billpay.BillPayFragment.TAG)) {

                fragment = new app.core.screens.billpay.BillPayFragment();
            } else if(requestTag.equalsIgnoreCase(BillPayIpayFragment.TAG)) {

                fragment = new BillPayIpayFragment();
            } else if(requestTag.equalsIgnoreCase(RalroVelDashboardFragment.TAG)) {

                fragment = new RalroVelDashboardFragment();
            } else if(requestTag.equalsIgnoreCase(AlertsFragment.TAG)) {

                fragment = new AlertsFragment();
            } else if(requestTag.equalsIgnoreCase("positive_pay_account_reconciliation")) {

                fragment = new LormeDorFragment();
            } else if(requestTag.equalsIgnoreCase(RalroVelDashboardFragment.TAG)) {

                fragment = new RalroVelDashboardFragment();
            } else if(requestTag.equalsIgnoreCase(FicoScoreFragment.TAG)) {

                fragment = new FicoScoreFragment();
            } else if(requestTag.equalsIgnoreCase(LoansDashboardFragment.TAG)) {

                fragment = new LoansDashboardFragment();
            }

            // An unknown tag returns options with required false, and the transaction begun above
            // is never committed.
            if (fragment == null && contactFragment == null) {
                builder = new DialogOptions.Builder();
                builder.label = requestTag;
                builder.required = false;
                return builder.build();
            }

            if (addToBackStack) {
                if (!transaction.isAddToBackStackAllowed()) {
                    throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                }
                transaction.addToBackStack(null);
                // addToBackStack(null) leaves the entry unnamed.
            }

            // Only a newly created, non-contact fragment receives arguments; when args is null it
            // gets none.
            if (fragment != null && args != null) {
                fragment.setArguments(args);
            }
        }

        if (!addToBackStack) {
            // clear the whole back stack before showing the new screen
            String flag = null;
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is asynchronous
            // and is queued ahead of this transaction's commit.
            fm.popBackStack(flag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // A fragment just created is not yet in the manager, so this branch is taken only for a
        // reused one; if that fragment is already visible, nothing is committed.
        if (fm.findFragmentByTag(requestTag) != null) {

            if (!fm.findFragmentByTag(requestTag).isVisible()) {

                // Without a parent view the activity's content root is the container; otherwise
                // the parent's id is used.
                if (parent == null) {
                    transaction.replace(android.R.id.content, fragment, requestTag);
                } else {
                    transaction.replace(parent.getId(), fragment, requestTag);
                }
                transaction.commit();
            }
        } else {

            if (contactFragment != null) {
                // No commit follows on this path; the transaction is handed to show instead.
                contactFragment.show(transaction, ContactFragment.TAG);
            } else {

                if (parent == null) {
                    transaction.replace(android.R.id.content, fragment, requestTag);
                } else {
                    transaction.replace(parent.getId(), fragment, requestTag);
                }
                transaction.commit();
            }
        }
        // Reaching here means the tag was handled, even when an already visible fragment left
        // nothing to commit.
        builder = new DialogOptions.Builder();
        builder.label = requestTag;
        builder.required = true;
        return builder.build();
    }

    public FragmentNavigator(final RequestTag featureAccess) {
        this.featureAccess = featureAccess;
    }

    /**
     * onBackPressed, onNavigate and onNavigateToFragment pass their arguments unchanged to
     * handleBack, navigateTo and startComponent.
     */
    public DialogOptions onBackPressed(final FragmentManager fm, final Context context, final View parent) {
        return handleBack(fm, context, parent);
    }

    public DialogOptions onNavigate(final SessionListener destinationKey, final Bundle args,
                                    final FragmentManager fm, final View parent) {
        return navigateTo(destinationKey, args, fm, parent);
    }

    public DialogOptions onNavigateToFragment(final String requestTag, final Bundle args,
                                              final boolean addToBackStack, final FragmentManager fm, final View parent) {
        return startComponent(requestTag, args, addToBackStack, fm, parent);
    }
}

/*
 * Runs the bill pay screen: a history tab and, when payee creation is enabled, a payees tab, both
 * filled from the payments and payees held in App.sharedInstance.appConfig.settings.value.
 * initTabs builds the adapters and their row actions, initData wraps them in tabs, and
 * reloadPayments or refreshOnResume keep them current. Background calls report back through
 * onCallStartedExtras by request code, while screens started here return through onActivityResult
 * with 1 for creating a payment, 2 for reviewing one and 3 for SsoWebViewActivity.
 * lastUpdateMillis remembers which settings update the adapters last showed, and
 * confirmDeleteDialog, rebuilt in onStart, carries the payment picked for cancellation to its
 * result handler.
 */
package app.core.features.billpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.app.billpay.activity.BillPayCreateActivity;
import com.dortevik.app.billpay.activity.BillPayReviewActivity;
import com.dortevik.app.sso.SsoWebViewActivity;
import com.dortevik.firstunited.R;

import app.core.features.billpay.adapters.BillPayeeListAdapter;
import app.core.features.billpay.adapters.BillPaymentListAdapter;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import app.image.ImageLoader;
import app.requests.AddPayeeTypeRequest;
import app.requests.BillPaymentsRequest;
import app.requests.DeleteBillPaymentRequest2;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.data.feature.FeatureGroup;
import e.f.f.j.bills.BillPayInfo;
import e.f.f.j.bills.BillPayment;
import e.f.f.j.bills.Payee;
import app.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class BillPayFragment extends AbstractHistoryFragment {
  public static final String TAG = BillPayFragment.class.getCanonicalName();
  public BillPayeeListAdapter payeesAdapter;
  public BillPaymentListAdapter historyAdapter;
  public ConfirmDialog confirmDeleteDialog;
  /**
   * Starts at the smallest long so that on the first resume any real settings timestamp, such as
   * 0, compares as newer and refreshOnResume rebinds the adapters.
   */
  public long lastUpdateMillis = Long.MIN_VALUE;
  public final ImageLoader imageHelper = new ImageLoader();

  @Override public String getScreenName() {
    return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlebillpay_txt);
  }

  @Override public void initTabs() {
    // initData reads both adapters built here, so it relies on this method having run first; both
    // start empty until updateAdapters fills them.
    payeesAdapter = new BillPayeeListAdapter(new ArrayList());
    historyAdapter = new BillPaymentListAdapter(new ArrayList());
    // Every menu gets a Details entry, and a Cancel entry only when the chosen payment is pending;
    // Cancel hands the payment to confirmDeleteDialog, which onStart builds, so the menu must not
    // open before onStart has run.
    historyAdapter.contextMenuListener = (PopupMenu menu, List list, int pos) -> {
      menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(mi -> {
        final BillPayment payment = (BillPayment) list.get(pos);
        Intent i = new Intent(getActivity(), BillPayReviewActivity.class);
        i.putExtra("com.dortevik.extra.PAYMENT", payment);
        // Request code 2 sends the review screen's result to the case 2 branch of
        // onActivityResult.
        startActivityForResult(i, 2);
        return true;
      });

      if (((BillPayment) list.get(pos)).pending) {
        menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_cancel_payment_txt))
            .setOnMenuItemClickListener(mi -> {
              confirmDeleteDialog.setPayment(list.get(pos));
              confirmDeleteDialog.show(getFragmentManager());
              return true;
            });
      }
      menu.show();
    };

    // A plain tap on a row does the same as the Details menu entry.
    historyAdapter.itemClickListener = (List list, int position) -> {
      final BillPayment payment = (BillPayment) list.get(position);
      Intent i = new Intent(getActivity(), BillPayReviewActivity.class);
      i.putExtra("com.dortevik.extra.PAYMENT", payment);
      startActivityForResult(i, 2);
    };
  }

  @Override public void initData() {
    // Both tabs share one pull-to-refresh listener, so pulling on either tab issues the same
    // BillPaymentsRequest.
    SwipeRefreshLayout.OnRefreshListener listener = () -> reloadPayments();
    // This is the same flag hideSecondaryButton checks first, so the tab list holds payees then
    // history, or history alone.
    if (ResourceResolver.instance.getBooleanOr(R.string.alias_createpayee_billpay_enabled, true)) {
      TabEntry payeesTab = new TabEntry<>(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payees_tab_title_txt), payeesAdapter);
      payeesTab.refreshListener = listener;
      tabs.add(payeesTab);
    }
    TabEntry historyTab = new TabEntry<>(ResourceResolver.instance.getTextValue(R.string.alias_billpay_history_tab_title_txt), historyAdapter);
    historyTab.refreshListener = listener;
    tabs.add(historyTab);
  }

  public final void updateAdapters() {
    // Records the settings timestamp being shown so refreshOnResume can later tell whether the
    // cached lists changed.
    lastUpdateMillis = App.sharedInstance.appConfig.settings.lastUpdate;
    List<BillPayment> history = (App.sharedInstance.appConfig
        .settings
        .value)
        .billPayments;
    historyAdapter.setItems(history);
    List<Payee> payees = (App.sharedInstance.appConfig
        .settings
        .value)
        .payees;
    payeesAdapter.setItems(payees);
  }

  public final void refreshOnResume() {
    // A stale cache goes back to the server, a cache newer than what is shown is only rebound, and
    // otherwise nothing happens; with lastUpdateMillis 100 and settings.lastUpdate 150, only
    // updateAdapters runs.
    if (App.sharedInstance.appConfig.settings.stale) {
      reloadPayments();
    } else if (App.sharedInstance.appConfig
        .settings
        .lastUpdate > lastUpdateMillis) {
      updateAdapters();
    }
  }

  public void reloadPayments() {
    getCallManager().execute(false, new BillPaymentsRequest(), false);
  }

  @Override public void hideImageButton(ImageButton button) {
    imageHelper.loadImage(button,
        imageHelper.context.getString(R.string.alias_add_new_bill_pay_button_img));
    button.setContentDescription(ResourceResolver.instance
        .getTextValue(R.string.alias_oldbillpay_largebuttonone_accessibility_txt));
    // The create screen needs at least one account left after excludeAccounts filters all
    // accounts, and at least one payee; each failed check shows its own snackbar and stops, and
    // the account check comes first, so a user with neither sees only the account message.
    button.setOnClickListener(v -> {
          UiHelper
              .getInstanceOrDefault()
              .dpToPx(1038);
          List accountList = (ArrayList) (App.sharedInstance.appConfig
              .settings
              .value)
              .excludeAccounts((List) App.sharedInstance.appConfig.getAll().value);
          if (accountList.isEmpty()) {
            String errorMsg = ResourceResolver.instance.getTextValue(R.string.alias_billpay_erroraccounteligibility_txt);
            showSnackbar(errorMsg);
            return;
          }
          if ((App.sharedInstance.appConfig
              .settings
              .value)
              .payees
              .isEmpty()) {
            String errorMsg = ResourceResolver.instance.getTextValue(R.string.alias_billpay_errornopayees_txt);
            showSnackbar(errorMsg);
          } else {
            // Request code 1 routes the create screen's result to case 1 of onActivityResult,
            // which shows a snackbar only for result code 1.
            startActivityForResult(new Intent(getActivity(), BillPayCreateActivity.class), 1);
          }
        }
    );
  }

  @Override public void hideSecondaryButton(ImageButton button) {
    // Stays null when neither payee creation nor payee SSO is enabled, and the button is then
    // hidden below.
    View.OnClickListener listener = null;
    if (ResourceResolver.instance.getBooleanOr(R.string.alias_createpayee_billpay_enabled, true)) {
      imageHelper.loadImage(button,
          imageHelper.context.getString(R.string.alias_add_new_bill_payee_button_img));
      button.setContentDescription(ResourceResolver.instance
          .getTextValue(R.string.alias_oldbillpay_largebuttontwo_accessibility_txt));
      listener = v -> {
        UiHelper
            .getInstanceOrDefault()
            .dpToPx(1776);
        // Adds a payee of type BILLPAY through the call manager instead of opening a screen from
        // here.
        getCallManager().execute(false, new AddPayeeTypeRequest("BILLPAY"), false);
      };

    } else if (ResourceResolver.instance.getBooleanOr(R.string.alias_is_billpay_payees_sso_enabled, true)) {
      imageHelper.loadImage(button,
          imageHelper.context.getString(R.string.alias_add_new_bill_payee_button_img));
      button.setContentDescription(ResourceResolver.instance
          .getTextValue(R.string.alias_oldbillpay_largebuttontwo_accessibility_txt));
      // Request code 3 makes onActivityResult reload payments whatever the SSO screen returns.
      listener = view -> startActivityForResult(
          SsoWebViewActivity.createTypeIntent(R.string.alias_is_billpay_payees_sso_enabled, "BILLPAY_PAYEES_SSO"),
          3);
    }

    if (listener == null) {
      button.setVisibility(View.GONE);
    } else {
      button.setOnClickListener(listener);
    }
  }

  @Override public int getButtonLayoutOption() {
    return R.string.alias_background_bill_pay_button_img;
  }

  @Override public void onCallStartedExtras(int requestCode, int resultCode, Bundle extras) {
    // Every callback stops the refresh spinner and checks the session before the request code is
    // examined; codes other than 1, 3 and 4 stop there.
    super.onCallStartedExtras(requestCode, resultCode, extras);
    stopRefreshing();
    checkSessionTimeout();
    // Result code 200 reports success, 201 an error
    switch (requestCode) {
      case 1:
        if (resultCode == 200) {
          updateAdapters();
          // Case 1 success rebinds from the cached settings rather than reloading, then forwards
          // to the bill pay channel.
          forwardToActivity(FeatureGroup.DepositChannel.BILL_PAY);
        } else if (resultCode == 201) {
          String error = extras.getString(Intent.EXTRA_TEXT);
          showFatalError(error);
        }
        break;
      case 3:
        if (resultCode == 200) {
          reloadPayments();
          // Case 3 success reloads and shows the EXTRA_TEXT message, while case 4 success only
          // reloads.
          String msg = extras.getString(Intent.EXTRA_TEXT);
          showSnackbar(msg);
        } else if (resultCode == 201) {
          String error = extras.getString(Intent.EXTRA_TEXT);
          showErrorMessage(error);
        }
        break;
      case 4:
        if (resultCode == 200) {
          reloadPayments();
        } else if (resultCode == 201) {
          String error = extras.getString(Intent.EXTRA_TEXT);
          showErrorMessage(error);
        }
        break;
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 1:
        if (resultCode == 1) {
          // This result text is read as a serializable extra, while case 2 reads EXTRA_TEXT as a
          // string.
          String msg = (String) data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT");
          showSnackbar(msg);
        }
        break;
      case 2:
        if (resultCode == 200) {
          String msg = data.getStringExtra(Intent.EXTRA_TEXT);
          showSnackbar(msg);
          // After a successful review the screen refreshes as on resume, reloading only when the
          // cache is stale or newer than shown.
          refreshOnResume();
        } else if (resultCode == 201) {
          String error = data.getStringExtra(Intent.EXTRA_TEXT);
          showErrorMessage(error);
        }
        break;
      case 3:
        reloadPayments();
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override public void onResume() {
    super.onResume();
    refreshOnResume();
  }

  @Override public void onStart() {
    super.onStart();
    // Obtained again on each start under the tag dialog_confirm_delete; the result handler reads
    // back the payment the context menu stored with setPayment.
    confirmDeleteDialog = ConfirmDialog.obtain(getFragmentManager(), "dialog_confirm_delete", UiHelper.createCancelPaymentDialog());
    confirmDeleteDialog.setTarget(this)
        .setOnResult(action -> {
          final BillPayment payment = (BillPayment) confirmDeleteDialog.getPayment();
          // The first action confirms the cancellation
          if (action.ordinal() == 0) {
            // Only the first action sends the delete request, built from the stored payment's
            // billPaymentId; any other action sends nothing.
            getCallManager().execute(false, new DeleteBillPaymentRequest2(payment.billPaymentId, false), false);
          }
        });
  }
}

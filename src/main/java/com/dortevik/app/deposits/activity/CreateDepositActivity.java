/*
 * Builds a check-deposit form (account, amount, front and back check images) and passes the
 * collected values to a confirmation screen. Each image row gets a CaptureClickListener that
 * starts a capture activity with request code 1 (front) or 2 (back), and onActivityResult sends
 * those results through handleCaptureResult to setSlotImage, which records the path in the widget
 * and the slot fields. setInitialLoad fills the account spinner and may start two requests, whose
 * pending flags onCallStartedExtras clears. The done button sends the slots as a Transaction under
 * request code 3, and a result of 1 from it deletes the image files and finishes. Slot state
 * survives recreation through the saved-instance bundle.
 */
package com.dortevik.app.deposits.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.app.check.ViewImageActivity;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import e.f.b.r.alvetec.WeakClickListener;
import e.f.b.r.alvetec.AlvetecCameraLauncher;
import app.navigation.PermissionType;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.account.HasCreditLimit;
import app.model.transaction.Transaction;
import app.ui.util.UiHelper;
import app.core.data.store.DataStore;
import app.core.util.format.MoneyParser;
import app.requests.CustomAccountsRequest;
import app.requests.RdcListRequest;
import app.resources.ResourceResolver;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import calronex.widget.CurrencyWidget;
import app.calronex.image.ImageInputWidget;
import app.core.ioform.common.SpinnerOptions;
import app.util.DialogHelper;

import rx.functions.Func1;

import java.util.Arrays;
import java.util.List;

public class CreateDepositActivity extends FormActivity {
    /**
     * Used only by handleCaptureResult, to save the returned image when Alvetec capture is
     * enabled.
     */
    public final AlvetecCameraLauncher captureHelper;
    public SpinnerComponent<AccountSummary> accountSpinner;
    public CurrencyWidget amountInput;
    public ImageInputWidget<String> frontImageInput;
    public ImageInputWidget<String> backImageInput;
    /**
     * Image paths per side and mode. setSlotImage sets a color slot together with the widget
     * payload and preview, and a black-and-white slot on its own. handleCaptureResult always
     * passes isColor true. All four are saved and restored with the instance state, sent to the
     * confirmation screen, and the black-and-white ones are deleted after a completed deposit.
     */
    public String frontColorSlot;
    public String frontBwSlot;
    public String backColorSlot;
    public String backBwSlot;
    /**
     * Set true whenever setSlotImage stores an image for that side, color or not, and kept across
     * recreation.
     */
    public boolean compressFront;
    public boolean compressBack;
    /**
     * True while the RdcListRequest started in setInitialLoad is pending. It stops a second
     * request from starting and keeps the progress dialog up in onCallStartedExtras until call
     * type 1 clears it.
     */
    public boolean vertifiiRequested;
    /**
     * Same role for the CustomAccountsRequest, cleared when call type 3 completes.
     */
    public boolean rdcAccountsRequested;

    public CreateDepositActivity() {
        this.captureHelper = new AlvetecCameraLauncher();
        this.frontColorSlot = null;
        this.frontBwSlot = null;
        this.backColorSlot = null;
        this.backBwSlot = null;
    }

    @Override
    public void buildRows() {
        // The layout must be set before entry_rows can be found, and rowContainer is assigned
        // before any add...Row call below.
        this.setContentView(R.layout.checkdeposit);
        this.rowContainer = (ViewGroup) this.findViewById(R.id.entry_rows);
        final ResourceResolver res = ResourceResolver.instance;
        UiHelper.applyGlobalBackground(this.findViewById(android.R.id.content));
        UiHelper.setupActionBar(this, res.getTextValue(R.string.alias_dashboard_screentitlemakedeposit_txt), false);
        // With custom RDC accounts on, the spinner drops the primary button style, and
        // setInitialLoad takes its items from the custom list instead of filtering accounts by the
        // RDC feature.
        final boolean showRdcAccounts = res.getBoolean2(R.string.alias_deposit_use_custom_rdc_accounts_bol);
        (this.accountSpinner = this.addToAccountSpinner(res.getTextValue(R.string.alias_dashboard_screentitledepositto_txt), "deposit_account", showRdcAccounts ? SpinnerOptions.ButtonStyle.NONE : SpinnerOptions.ButtonStyle.PRIMARY)).setNullable(true);
        // setNullable(true) above lets the spinner hold no selection, and the account error string
        // is kept on it as labelText.
        this.accountSpinner.labelText = res.getTextValue(R.string.alias_deposit_account_error_txt);
        this.amountInput = this.addCurrencyRow(res.getTextValue(R.string.alias_deposit_makedepositlabelamount_txt), "amount");
        final TextView disclaimer = (TextView) this.findViewById(R.id.disclaimer);
        // The resource stores line breaks as a literal backslash-n pair, which is turned into a
        // real newline here.
        disclaimer.setText(res.getTextValue(R.string.alias_deposit_disclaimer_txt).replace("\\n", "\n"));
        DialogHelper.setTextColorFromResource(res, R.string.alias_deposit_disclaimer_col, disclaimer);
        // The intent factories below capture the application context, not this activity.
        final Context appContext = App.sharedInstance.getApplicationContext();
        final Func1<AlvetecCameraLauncher.Side, Intent> intentFactory;
        // Alvetec is checked before MiSnap, and the plain camera preview is the fallback.
        // handleCaptureResult picks its image reader with the same flags in the same order, so the
        // two must be changed together.
        if (res.getBooleanOr(R.string.alias_is_alvetec_enabled, false)) {
            intentFactory = side -> AlvetecCameraLauncher.createAlvetecIntent(appContext, side);
        } else if (res.getBooleanOr(R.string.alias_is_misnap_enabled, false)) {
            intentFactory = side -> AlvetecCameraLauncher.createMiSnapIntent(appContext, side);
        } else {
            intentFactory = side -> AlvetecCameraLauncher.createCameraPreviewIntent(appContext, side);
        }
        (this.frontImageInput = this.addTypedRow(res.getTextValue(R.string.alias_deposit_makedepositlabelfront_txt), "button_front", RowType.IMAGE_CAPTURE)).appendHint(res.getTextValue(R.string.alias_io_form_click_hint_txt));
        // One factory serves both sides, and each listener passes its own Side when clicked. The
        // listener goes on the widget's clickListener field and also on clickableView, which may
        // be null.
        final CaptureClickListener frontClickListener = new CaptureClickListener(AlvetecCameraLauncher.Side.FRONT, intentFactory);
        frontImageInput.clickListener = frontClickListener;
        if (frontImageInput.clickableView != null) {
            frontImageInput.clickableView.setOnClickListener(frontClickListener);
        }
        this.frontImageInput.label = res.getTextValue(R.string.alias_deposit_image_front_error_txt);
        // The label holds the front-image error string, and WeakClickListener is registered as the
        // row's validator.
        this.frontImageInput.validators.add(new WeakClickListener(this.frontImageInput));
        (this.backImageInput = this.addTypedRow(res.getTextValue(R.string.alias_deposit_makedepositlabelback_txt), "button_back", RowType.IMAGE_CAPTURE)).appendHint(res.getTextValue(R.string.alias_io_form_click_hint_txt));
        // The back row mirrors the front one and differs only in Side and strings.
        final CaptureClickListener backClickListener = new CaptureClickListener(AlvetecCameraLauncher.Side.BACK, intentFactory);
        backImageInput.clickListener = backClickListener;
        if (backImageInput.clickableView != null) {
            backImageInput.clickableView.setOnClickListener(backClickListener);
        }
        this.backImageInput.label = res.getTextValue(R.string.alias_deposit_image_back_error_txt);
        this.backImageInput.validators.add(new WeakClickListener(this.backImageInput));
    }

    /**
     * Accepts RESULT_OK (-1) and 1 as success. Any other code, including RESULT_CANCELED, leaves
     * the slot unchanged. The image reader is chosen with the same flag order as the intent
     * factory in buildRows: Alvetec saves through captureHelper, while MiSnap and the plain camera
     * read a path from the returned intent. A null path also leaves the slot unchanged. Otherwise
     * the path is stored as the color image for the given side.
     */
    public final void handleCaptureResult(final int resultCode, final AlvetecCameraLauncher.Side side, final Intent data) {
        final boolean isOKResult = resultCode == RESULT_OK || resultCode == 1;
        if (!isOKResult) {
            return;
        }
        // Logs the side's resultCode value as an event. CaptureClickListener logs requestCode when
        // the capture starts.
        UiHelper.getLogSink().logEvent(side.resultCode);
        final AlvetecCameraLauncher captureHelper = this.captureHelper;
        final ResourceResolver resourceResolver = ResourceResolver.instance;
        Func1<Intent, String> imagePathFunction;
        if (resourceResolver.getBooleanOr(R.string.alias_is_alvetec_enabled, false)) {
            imagePathFunction = alvetecData -> captureHelper.saveImage(side, this, alvetecData);
        } else if (resourceResolver.getBooleanOr(R.string.alias_is_misnap_enabled, false)) {
            imagePathFunction = AlvetecCameraLauncher::getMiSnapImage;
        } else {
            imagePathFunction = AlvetecCameraLauncher::getImageFileName;
        }
        final String imagePath = imagePathFunction.call(data);
        if (imagePath != null) {
            this.setSlotImage(side == AlvetecCameraLauncher.Side.FRONT, true, imagePath);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request codes 1 and 2 come from CaptureClickListener and 3 from the done button. Any
        // other code goes to the superclass.
        AlvetecCameraLauncher.Side captureSide = null;
        switch (requestCode) {
            case 1:
            case 2: {
                // Example: request 2 with RESULT_OK stores the returned image as the back color
                // image.
                captureSide = ((requestCode == 1) ? AlvetecCameraLauncher.Side.FRONT : AlvetecCameraLauncher.Side.BACK);
                this.handleCaptureResult(resultCode, captureSide, data);
                break;
            }
            case 3: {
                // Only result 1 from the confirmation screen counts as done. Any other result
                // keeps the form and its images so the user can try again.
                if (resultCode != 1) {
                    break;
                }
                // The front and back color paths are read from the widget payloads, which
                // setSlotImage sets together with the color slots. Null entries are skipped.
                // deleteFile removes files by name from the app's private files directory.
                final List<String> slotList = Arrays.asList(this.frontImageInput.getPayload(), this.backImageInput.getPayload(), this.frontBwSlot, this.backBwSlot);
                for (final String slotPath : slotList) {
                    if (slotPath != null) {
                        this.deleteFile(slotPath);
                    }
                }
                // Result 1 and the confirmation screen's data go back to this activity's caller
                // before it finishes.
                this.setResult(1, data);
                this.finish();
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onCallStartedExtras(final int callType, final int resultCode, final Bundle extras) {
        // The superclass runs first. For either call type, a 201 result shows the TEXT extra in an
        // error dialog, so extras must be non-null in that case.
        super.onCallStartedExtras(callType, resultCode, extras);
        switch (callType) {
            case 1: {
                this.vertifiiRequested = false;
                if (resultCode == 201) {
                    this.showErrorDialog(extras.getString("android.intent.extra.TEXT"), true);
                }
                break;
            }
            // Only type 3 clears the RDC flag and runs this block.
            case 3: {
                this.rdcAccountsRequested = false;
                if (resultCode == 200) {
                    if (this.accountSpinner.adapter.items == null || this.accountSpinner.adapter.items.isEmpty()) {
                        // On 200, the spinner is filled from the calendarEvents store value only
                        // when it has no items yet, so an existing list and its selection are
                        // kept.
                        this.accountSpinner.setItems((List) App.sharedInstance.appConfig.calendarEvents.value);
                    }
                } else if (resultCode == 201) {
                    this.showErrorDialog(extras.getString("android.intent.extra.TEXT"), true);
                }
                break;
            }
        }
        // While either request is still pending, showProgressDialog(104) is called again. For
        // example, if type 1 finishes while the RDC request is still out, the dialog stays up.
        if (this.vertifiiRequested || this.rdcAccountsRequested) {
            this.showProgressDialog(104);
        }
    }

    @Override
    public void setInitialLoad(final boolean initialLoad) {
        // On an initial load, each stale source is requested at most once at a time, guarded by
        // its flag. The custom RDC list is fetched only in that mode. The spinner items then come
        // from the current store values, which may be stale until onCallStartedExtras refreshes
        // them.
        final DataStore dataStore = App.sharedInstance.appConfig;
        final boolean showRdcAccounts = ResourceResolver.instance.getBoolean2(R.string.alias_deposit_use_custom_rdc_accounts_bol);
        if (initialLoad) {
            if (dataStore.accounts.stale && !this.vertifiiRequested) {
                this.vertifiiRequested = true;
                this.callManager.executeCall(false, new RdcListRequest(), false);
            }
            if (showRdcAccounts && dataStore.calendarEvents.stale && !this.rdcAccountsRequested) {
                this.rdcAccountsRequested = true;
                this.callManager.executeCall(false, new CustomAccountsRequest(), false);
            }
        }
        final List<AccountSummary> SUMMARIES;
        if (showRdcAccounts) {
            SUMMARIES = (List) dataStore.calendarEvents.value;
        } else {
            SUMMARIES = dataStore.getByTypeForAll(AccountFeature.RDC);
        }
        this.accountSpinner.infoView.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_additional_info_color_txt));
        this.accountSpinner.setItems(SUMMARIES);
        // Each selection is mapped to HasCreditLimit or null. When a credit limit is present, it
        // is formatted with the app locale into the limit label. Any other selection clears the
        // info text. Each call to this method adds a new subscription.
        this.accountSpinner.getSelectionObservable().map(o -> o instanceof HasCreditLimit ? ((HasCreditLimit)o) : null).subscribe(account -> {
            if (account != null && account.getCreditLimit() != null) {
                this.accountSpinner.setInfoText(String.format(UiHelper.getLocale(), ResourceResolver.instance.getTextValue(R.string.alias_deposit_limit_label_txt), MoneyParser.format(account.getCreditLimit())));
            }
            else {
                this.accountSpinner.setInfoText(null);
            }
        });
    }

    /**
     * A color image goes into the widget's "payload" argument, its preview and the color slot. A
     * black-and-white image only sets the bw slot. Either mode sets the side's compress flag.
     * Example: (false, true, path) shows path on the back row and sets backColorSlot and
     * compressBack.
     */
    public void setSlotImage(final boolean isFront, final boolean isColor, final String imagePath) {
        Object imageInput;
        if (isFront) {
            this.compressFront = true;
            imageInput = this.frontImageInput;
        }
        else {
            this.compressBack = true;
            imageInput = this.backImageInput;
        }
        if (isColor) {
            ((ImageInputWidget)imageInput).getArguments().putSerializable("payload", imagePath);
            ((ImageInputWidget)imageInput).showImageFile(imagePath);
            if (isFront) {
                this.frontColorSlot = imagePath;
            }
            else {
                this.backColorSlot = imagePath;
            }
        }
        else if (isFront) {
            this.frontBwSlot = imagePath;
        }
        else {
            this.backBwSlot = imagePath;
        }
    }

    @Override
    public ScrollView getScrollView() {
        return (ScrollView)this.findViewById(R.id.scroll_view);
    }

    @Override
    public MaterialButton getDoneButton() {
        return (MaterialButton)this.findViewById(R.id.nextbtn);
    }

    @Override
    public void bindDoneButton(final MaterialButton button) {
        (button).setOnClickListener((View view) -> {
            UiHelper.getLogSink().logEvent(1149);
            if (this.scrollToFirstError()) {
                final Transaction deposit = new Transaction();
                deposit.account = this.accountSpinner.getValue();
                deposit.amount = this.amountInput.getAmount();
                // reference and category carry the front and back color paths, and status and type
                // carry the black-and-white paths.
                deposit.reference = this.frontColorSlot;
                deposit.category = this.backColorSlot;
                deposit.status = this.frontBwSlot;
                deposit.type = this.backBwSlot;
                // Request code 3 sends the confirmation result to onActivityResult, which deletes
                // the images and finishes on result 1.
                this.startActivityForResult(new Intent(CreateDepositActivity.this, ConfirmDepositActivity.class).putExtra("com.dortevik.extra.DEPOSIT", deposit), 3);
            }
        });
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // The keys must match those in onSaveInstanceState. Missing keys give null paths and false
        // flags.
        super.onRestoreInstanceState(savedInstanceState);
        this.frontColorSlot = savedInstanceState.getString("com.dortevik.intent.extra.SLOT_FRNT_COLOR_EXTRA");
        this.backColorSlot = savedInstanceState.getString("com.dortevik.intent.extra.SLOT_BACK_COLOR_EXTRA");
        this.frontBwSlot = savedInstanceState.getString("com.dortevik.intent.extra.SLOT_FRNT_BW_EXTRA");
        this.backBwSlot = savedInstanceState.getString("com.dortevik.intent.extra.SLOT_BACK_BW_EXTRA");
        this.compressFront = savedInstanceState.getBoolean("com.dortevik.intent.extra.COMPRESS_FRNT");
        this.compressBack = savedInstanceState.getBoolean("com.dortevik.intent.extra.COMPRESS_BACK");
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Every key written here is read back in onRestoreInstanceState.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("com.dortevik.intent.extra.SLOT_FRNT_COLOR_EXTRA", this.frontColorSlot);
        savedInstanceState.putString("com.dortevik.intent.extra.SLOT_BACK_COLOR_EXTRA", this.backColorSlot);
        savedInstanceState.putString("com.dortevik.intent.extra.SLOT_FRNT_BW_EXTRA", this.frontBwSlot);
        savedInstanceState.putString("com.dortevik.intent.extra.SLOT_BACK_BW_EXTRA", this.backBwSlot);
        savedInstanceState.putBoolean("com.dortevik.intent.extra.COMPRESS_FRNT", this.compressFront);
        savedInstanceState.putBoolean("com.dortevik.intent.extra.COMPRESS_BACK", this.compressBack);
    }

    /**
     * Starts capture for one side when camera permission is granted. Otherwise it shows a settings
     * snackbar with the rationale, or requests the permission with request code 0.
     */
    public final class CaptureClickListener implements View.OnClickListener {
        public final AlvetecCameraLauncher.Side side;
        public final Func1<AlvetecCameraLauncher.Side, Intent> intentFactory;

        @Override
        public void onClick(final View v) {
            final boolean hasCameraPermission = ContextCompat.checkSelfPermission(CreateDepositActivity.this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
            if (hasCameraPermission) {
                UiHelper.getLogSink().logEvent(this.side.requestCode);
                final ImageInputWidget<String> imageInput = (this.side == AlvetecCameraLauncher.Side.FRONT) ? CreateDepositActivity.this.frontImageInput : CreateDepositActivity.this.backImageInput;
                Intent captureIntent = this.intentFactory.call(this.side);
                // An already captured image is shown first, with the capture intent offered as a retake
                if (imageInput.getValue() != null) {
                    captureIntent = new Intent(CreateDepositActivity.this, ViewImageActivity.class).putExtra("IMAGE_FILE_NAME", imageInput.getPayload()).putExtra("com.dortevik.extra.RETAKE_INTENT", captureIntent);
                }
                // Code 1 for the front and 2 for the back. onActivityResult maps these back to a
                // Side, also when the result comes from the viewer screen.
                CreateDepositActivity.this.startActivityForResult(captureIntent, (this.side == AlvetecCameraLauncher.Side.FRONT) ? 1 : 2);
            }
            else if (ActivityCompat.shouldShowRequestPermissionRationale(CreateDepositActivity.this, "android.permission.CAMERA")) {
                // Android offers a rationale after the user has already denied the permission
                // once.
                CreateDepositActivity.this.showSettingsSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_permission_camera_rationale_new_deposit_txt), true);
            }
            else {
                final PermissionType permissionType = PermissionType.CAMERA;
                ActivityCompat.requestPermissions(CreateDepositActivity.this, new String[] { "android.permission.CAMERA" }, 0);
            }
        }

        public CaptureClickListener(final AlvetecCameraLauncher.Side side, final Func1<AlvetecCameraLauncher.Side, Intent> intentFactory) {
            this.side = side;
            this.intentFactory = intentFactory;
        }
    }
}

/*
 * Displays one approval item. onAfterCreate builds up to two action buttons from the item's
 * entries, styles a WebView and requests the item's HTML details. onCallStartedExtras then routes
 * each finished call by its request id. Request 3 fills the WebView or shows an error. Request 2
 * is sent by either button with a different boolean flag, and on status 200 it shows managed
 * dialog 500, which closes the activity when acknowledged or cancelled. The item field is shared
 * by both buttons and the details request.
 */
package com.dortevik.app.approval.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import androidx.appcompat.app.AlertDialog;

import e.f.f.j.transaction.Transaction;
import app.navigation.BaseActivity;
import app.requests.ApprovalActionRequest;
import app.requests.ApprovalDetailsRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

/**
 * Shows one approval item's details in a WebView with up to two action buttons. The item comes
 * from the "com.dortevik.extra.ITEM" extra and must be present, because onAfterCreate reads it
 * without a null check.
 */
public class ApprovalDetailsActivity extends BaseActivity {
    public Transaction item;
    public WebView webView;

    @Override
    public void onCallStartedExtras(int requestId, int status, Bundle extras) {
        super.onCallStartedExtras(requestId, status, extras);
        switch (requestId) {
            // Approve / reject action
            case 2:
                switch (status) {
                    case 200:
                        // Status 200 passes the same extras to dialog 500, so the text under
                        // "android.intent.extra.TEXT" reaches onCreateDialog and onPrepareDialog
                        // as their bundle.
                        showDialog(500, extras);
                        return;
                    // Status 201 shows the returned text as an error; other statuses get no
                    // handling here beyond the base class call above.
                    case 201:
                        showErrorDialog(extras.getString("android.intent.extra.TEXT"), false);
                        return;
                    default:
                        return;
                }
            // Details HTML
            case 3:
                switch (status) {
                    case 200:
                        // The HTML is loaded with a null base URL, so relative references in it
                        // resolve against about:blank.
                        this.webView.loadDataWithBaseURL(null, extras.getString("android.intent.extra.TEXT"), "text/html", "UTF-8", null);
                        return;
                    case 201:
                        showErrorDialog(extras.getString("android.intent.extra.TEXT"), true);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_approval_details);
        // The extra is read and used without a null check, so the caller must always put a
        // Transaction under this key.
        this.item = (Transaction) getIntent().getSerializableExtra("com.dortevik.extra.ITEM");
        ViewGroup buttonGroup = (ViewGroup) findViewById(R.id.grp_buttons);
        MaterialButton mButton1 = (MaterialButton) buttonGroup.findViewById(R.id.btn_one);
        // Button one needs at least two entries and takes its label from the first; button two
        // needs one and takes the last. Example: with entries [A, B, C], button one reads A and
        // button two reads C; with only [A], button one is gone and button two reads A.
        if (this.item.items.size() >= 2) {
            String buttonString = this.item.items.get(0).value;
            int backgroundColor = ResourceResolver.instance.getColor2(R.string.alias_approvals_cellbuttononebackgroundcolor_txt);
            int textColor = ResourceResolver.instance.getColor2(R.string.alias_approvals_cellbuttononecolor_txt);
            UiHelper.setButtonColors(mButton1, buttonString, Integer.valueOf(backgroundColor), Integer.valueOf(textColor));
            mButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.getInstanceOrDefault().trackEvent(1750);
                    // Button one sends ApprovalActionRequest with true and button two with false;
                    // either outcome comes back as request id 2.
                    ApprovalDetailsActivity.this.serviceManager.callService(false, new ApprovalActionRequest(ApprovalDetailsActivity.this.item, true), false);
                }
            });
        } else {
            mButton1.setVisibility(View.GONE);
        }
        MaterialButton mButton2 = (MaterialButton) buttonGroup.findViewById(R.id.btn_two);
        if (this.item.items.size() >= 1) {
            String buttonString2 = this.item.items.get(this.item.items.size() - 1).value;
            int backgroundColor2 = ResourceResolver.instance.getColor2(R.string.alias_approvals_cellbuttontwobackgroundcolor_txt);
            int textColor2 = ResourceResolver.instance.getColor2(R.string.alias_approvals_cellbuttontwocolor_txt);
            UiHelper.setButtonColors(mButton2, buttonString2, Integer.valueOf(backgroundColor2), Integer.valueOf(textColor2));
            mButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.getInstanceOrDefault().trackEvent(1751);
                    ApprovalDetailsActivity.this.serviceManager.callService(false, new ApprovalActionRequest(ApprovalDetailsActivity.this.item, false), false);
                }
            });
        } else {
            mButton2.setVisibility(View.GONE);
        }
        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_approvals_detailsareabackgroundcolor_txt));
        // JavaScript is enabled so scripts in the returned HTML can run, and zoom is turned off.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(false);
        // The details request runs only on first creation; a recreated activity does not send it
        // again.
        if (savedInstanceState != null) {
            return;
        }
        this.serviceManager.callService(false, new ApprovalDetailsRequest(this.item.referenceId), false);
    }

    @Override
    public Dialog onCreateDialog(int dialogId, Bundle args) {
        switch (dialogId) {
            // Dialog 500 is built once by the managed-dialog mechanism. Acknowledging and
            // cancelling both finish the activity, so a completed action always leaves this
            // screen.
            case 500:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(args.getString("android.intent.extra.TEXT"));
                builder.setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApprovalDetailsActivity.this.finish();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ApprovalDetailsActivity.this.finish();
                    }
                });
                return builder.create();
            default:
                return super.onCreateDialog(dialogId, args);
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
        switch (id) {
            case 500:
                AlertDialog alertDialog = (AlertDialog) dialog;
                // onPrepareDialog runs before every showing of the reused dialog, so the message
                // and button label are set again here; without this a later show would keep the
                // first message.
                alertDialog.setMessage(bundle.getString("android.intent.extra.TEXT"));
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setText(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt));
                break;
        }
        // Other ids go to the base implementation unchanged.
        super.onPrepareDialog(id, dialog, bundle);
    }
}

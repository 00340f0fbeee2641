/*
 * Shows an image kept in the app's private files, named by an intent extra, and lets the user
 * either close the screen or delete the image for the transaction given in another extra. The
 * delete button only sends a RemoveTransactionImage request. The outcome arrives later in
 * onCallStartedExtras, which turns approved and samiMessage into the activity result and finishes.
 * buildRows must run before that callback, because it gives both fields their default values.
 */
package com.dortevik.app.accountdetails.activity;

import static app.resources.ResourceResolver.instance;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import app.requests.RemoveTransactionImage;
import app.calronex.row.FormActivity;
import app.ui.util.UiHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import app.crash.CrashReporter;

import java.io.FileInputStream;
import java.util.Collections;

/**
 * Display attached image
 * 
 */
public class AttachedImageActivity extends FormActivity {
	public ImageView attachedImageView;
	public String    fileName;
	public Boolean   approved;
	public String    samiMessage;

	@Override
	public void buildRows() {
		setContentView(R.layout.attached_image_view);
		this.attachedImageView = ((ImageView) findViewById(R.id.attached_image));
		this.fileName = getIntent().getStringExtra("com.dortevik.extra.IMAGE_FILE_NAME");

		try {
			// The stream is opened only as an existence check: a missing file makes openFileInput
			// throw before Glide is asked to load, and the catch reports it.
			FileInputStream fos = openFileInput(this.fileName);
			RequestBuilder<Drawable> request = Glide.with(this).load(this.getFileStreamPath(this.fileName));
			request.apply(RequestOptions.fitCenterTransform()).into(this.attachedImageView);
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			CrashReporter.report(e, Collections.singletonMap(
					"Exception initializeEntryRows ", AttachedImageActivity.class.getCanonicalName()));
		}

		// These defaults are what the result carries if the call returns a status other than 200
		// or 201; approved must be non-null before toString is called on it below.
		this.approved = false;
		this.samiMessage = "";
	}

	@Override
	public boolean canShowDelete(MaterialButton deleteBtn) {
		UiHelper.styleNegativeFooterButton(deleteBtn,instance.getTextValue(R.string.alias_accountdetails_image_preview_remove_button_txt));
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiHelper.getLogSink().logEvent(2117);
				// The transaction id comes from this activity's launching intent, not from the
				// image file name.
				AttachedImageActivity.this.callManager.executeCall(false, new RemoveTransactionImage(
						AttachedImageActivity.this.getIntent().getStringExtra("com.dortevik.extra.TRANSACTION_ID")), false);
			}
		});
		return true;

	}

	/**
	 * Empty, so this screen ignores the initial-load flag.
	 */
	@Override
	public void setInitialLoad(boolean initialLoad) {
	}

	@Override
	public void bindDoneButton(MaterialButton doneButton) {
		UiHelper.stylePositiveFooterButton(doneButton,
				instance.getTextValue(R.string.alias_accountdetails_image_preview_done_button_txt));
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}

		});

	}

	@Override
	public void onCallStartedExtras(int action, int status, Bundle b) {
		super.onCallStartedExtras(action, status, b);
		// Progress dialogs are dismissed for every call action, not only the one handled below.
		this.dismissProgressDialogs();
		// Remove Transaction Scanned Image request.
		if (action == 7607) {

			if (status == 200) {
				this.approved = true;
				// The message is read under the "intent.extra" key but returned under
				// "extra.MESSAGE_FROM_SAMI", so callers must read the latter.
				this.samiMessage = b.getString("com.dortevik.intent.extra.MESSAGE_FROM_SAMI");

			} else if (status == 201) {
				this.approved = false;
				this.samiMessage = b.getString("com.dortevik.intent.extra.MESSAGE_FROM_SAMI");
			}
			// EXTRA_TEXT carries "true" or "false" as a string, not a boolean extra.
			String message = this.approved.toString();
			String reason = this.samiMessage;
			Intent intent = (new Intent()).putExtra(Intent.EXTRA_TEXT, message)
					.putExtra("com.dortevik.extra.MESSAGE_FROM_SAMI", reason);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	@Override
	public MaterialButton getDeleteButton() {
		return findViewById(R.id.delete_image_btn);
	}

	@Override
	public MaterialButton getDoneButton() {
		return findViewById(R.id.leave_viewer_btn);
	}

}

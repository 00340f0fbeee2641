/*
 * Shows an animated instruction screen for photographing one side of a check, with the side picked
 * by a boolean intent extra. onCreate reads that extra, builds a one-frame (front) or three-frame
 * (back) fading AnimationDrawable, and links a do-not-show checkbox to a per-side shared
 * preference. The animation starts in onResume and stops in onPause and onDestroy, so it runs only
 * while the screen is in the foreground. The caller gets result 0 unless the continue button is
 * pressed, which sets 1 and finishes.
 */
package com.dortevik.app.alvetec.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import androidx.preference.PreferenceManager;

import app.navigation.BaseActivity;
import app.resources.ResourceResolver;

/**
 *
 * Shows the instructions for capturing one side of a check.
 *
 */
public class AlvetecCameraInstructionActivity extends BaseActivity {

	// Whether this view is being used to capture the front side of the check
	public boolean	isFront;
	// Animation object
	public AnimationDrawable	instructionImageAnim_;

	/**
	 * Called when the Activity is created.
	 *
	 * @param savedInstanceState Saved Activity state.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The launching intent must carry extras, because getExtras returns null when it has none;
		// a missing key reads as false, so the back-side instructions are shown.
		isFront = this.getIntent().getExtras().getBoolean("com.alvetec.deposit.isFront");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.alvetec_activity_camera_instruction);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		this.setTitle(ResourceResolver.instance.getTextValue(isFront ? R.string.alias_alvetec_camera_instruction_front_title_txt
												   : R.string.alias_alvetec_camera_instruction_back_title_txt));

		// Load the animation
		BitmapDrawable[] drawables;
		// The front side has a single frame and the back side cycles through three.
		if(isFront) {
			  drawables = new BitmapDrawable[] {
					(BitmapDrawable) ResourceResolver.instance.getDrawable2(R.string.alias_alvetec_check_instruction_front_img)};
		}
		else {
			drawables = new BitmapDrawable[] {
					(BitmapDrawable) ResourceResolver.instance.getDrawable2(R.string.alias_alvetec_check_instruction_back_1_img),
					(BitmapDrawable) ResourceResolver.instance.getDrawable2(R.string.alias_alvetec_check_instruction_back_2_img),
					(BitmapDrawable) ResourceResolver.instance.getDrawable2(R.string.alias_alvetec_check_instruction_back_3_img)};
		}

		instructionImageAnim_ = new AnimationDrawable();
		for(BitmapDrawable drawable:drawables){
			// Each frame stays 2500 ms, so the three back frames repeat every 7500 ms.
			instructionImageAnim_.addFrame(drawable, 2500);
		}

		// These fades blend one frame into the next over 400 ms.
		instructionImageAnim_.setEnterFadeDuration(400);
		instructionImageAnim_.setExitFadeDuration(400);

		// Need to grab the view
		final RelativeLayout layoutView = (RelativeLayout) this.findViewById(R.id.layoutView);

		// Setup animated instruction image
		final ImageView imageInstruction = (ImageView) layoutView.findViewById(R.id.imageInstruction);
		imageInstruction.setContentDescription(ResourceResolver.instance.getTextValue(isFront ? R.string.alias_alvetec_camera_instruction_front_message_txt
																				 : R.string.alias_alvetec_camera_instruction_back_message_txt));
		imageInstruction.setImageDrawable(instructionImageAnim_);
		imageInstruction.setContentDescription(ResourceResolver.instance.getTextValue((isFront) ? R.string.alias_alvetec_accessibility_instructions_front_txt
				: R.string.alias_alvetec_accessibility_instructions_back_txt));

		// Do not show again
		final CheckBox checkDoNotShow = (CheckBox) layoutView.findViewById(R.id.checkDoNotShow);
		checkDoNotShow.setText(ResourceResolver.instance.getTextValue(R.string.alias_alvetec_donotshow_txt));

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference stores whether to show the instructions and defaults to true, so the box
		// starts unchecked until the user opts out.
		checkDoNotShow.setChecked(!prefs.getBoolean(isFront ? "settings.deposit.showFrontInstruction" : "settings.deposit.showBackInstruction", true));
		checkDoNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
			{
				final SharedPreferences.Editor editor = prefs.edit();
				// Stores the inverse of the box: checked writes false, meaning do not show.
				// apply() saves in the background without blocking the UI thread.
				editor.putBoolean(isFront ? "settings.deposit.showFrontInstruction" : "settings.deposit.showBackInstruction", isChecked ? false : true);
				editor.apply();
			}
		});

		// Set up buttons
		final Button continueButton = (MaterialButton) layoutView.findViewById(R.id.buttonContinue);
		continueButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_alvetec_proceed_txt));
		continueButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Handle user clicks.
			 */
			@Override
			public void onClick(final View v) {
				// 1 is the only result that means proceed, and it replaces the default 0 set at
				// the end of onCreate.
				AlvetecCameraInstructionActivity.this.setResult(1);
				AlvetecCameraInstructionActivity.this.finish();
			}

		});

		// Default return value is 0.
		this.setResult(0);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// No items are inflated; returning true still tells the framework to display the menu.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onPause has already stopped the animation before this runs. Dropping the reference
		// releases the drawable and its bitmaps.
		instructionImageAnim_.stop();
		instructionImageAnim_ = null;
		System.gc();
	}

	/**
	 * Called when an option menu item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				// Up navigation finishes with the default result 0.
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Stops the animation while the screen is not in the foreground.
		instructionImageAnim_.stop();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// onCreate builds the drawable before this first call, and each resume restarts the
		// animation.
		instructionImageAnim_.start();
	}

}

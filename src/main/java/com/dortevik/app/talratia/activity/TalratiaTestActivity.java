/*
 * Lets the user start and stop the SDK, open the risk item and support info screens, and build a
 * pinpoint blob. Four flags mirror the check boxes and are saved and restored when the activity is
 * recreated. Starting reads the flags to choose a calculation mode, sets the static
 * RiskScoreCalculator.sequence flags, initializes the SDK with client details from string
 * resources and shows how long that took. The shared sdk.autoRecalc value holds the on/off state:
 * it decides whether a toggle starts or stops the SDK, and updateControls uses it to enable
 * controls.
 */
package com.dortevik.app.talratia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevik.firstunited.R;
import com.talratia.tas.CameraParameters;
import com.talratia.tas.TAS_CLIENT_INFO;
import com.talratia.tas.TAS_LONG_REF;
import com.talratia.tas.TAS_OBJECT;
import com.talratia.tas.TAS_OBJECT_REF;
import com.talratia.tas.atasImpl;

import app.ui.util.UiHelper;
import e.f.b.risk.RiskScoreCalculator;
import app.crash.CrashReporter;

import java.util.Collections;

/**
 * Activity that contains buttons to start/stop the SDK,
 * get the risk score items, get support information and generate a pinpoint blob.
 */
public class TalratiaTestActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * The singleton instance of the Talratia API wrapper
	 */
	public static final RiskScoreCalculator sdk = RiskScoreCalculator.getInstance();

	/** Button for Starting/Stopping the SDK */
	public MaterialButton toggleSdkButton;

	/** Button for getting the risk score items */
	public MaterialButton riskScoreButton;

	/** Button for getting support information */
	public MaterialButton suppInfoButton;

	/** Button for generating pinpoint blob */
	public MaterialButton pinpointBlobButton;

	/** Check box for setting manual mode with or without the service */
	public CheckBox manualModeCheckBox;

	/** Check box for enabling the service */
	public CheckBox enableServiceCheckBox;

	/** Check box for forcing risk score calculation */
	public CheckBox forceRecalcCheckBox;

	/** Check box for calculating the score after initialization */
	public CheckBox getDraAfterStartCheckBox;

	/** Whether manual mode is enabled */
	public boolean manualMode;

	/** Whether the service is enabled */
	public boolean enableService;

	/** Whether to recalculate the risk score each time. */
	public boolean forceRecalc;

	/** Whether to calculate the risk score after initialization. */
	public boolean getDraAfterInit;

	/**
	 * Updates the SDK control buttons based upon the SDK state
	 * @param isSdkOn Flag indicating the state of the SDK
	 */
	public final void updateControls(final boolean isSdkOn) {
		// While the SDK is on, the action buttons are enabled and the start-time choices are
		// locked, because those flags are only read when the SDK starts. The force-recalc box is
		// left alone, since it is applied to the SDK at once.
		if (isSdkOn) {
			riskScoreButton.setEnabled(true);
			suppInfoButton.setEnabled(true);
			pinpointBlobButton.setEnabled(true);

			manualModeCheckBox.setEnabled(false);
			enableServiceCheckBox.setEnabled(false);
			getDraAfterStartCheckBox.setEnabled(false);
		} else {
			riskScoreButton.setEnabled(false);
			suppInfoButton.setEnabled(false);
			pinpointBlobButton.setEnabled(false);

			manualModeCheckBox.setEnabled(true);
			enableServiceCheckBox.setEnabled(true);
			getDraAfterStartCheckBox.setEnabled(true);
		}

		toggleSdkButton.setText(((isSdkOn ? "Stop" : "Start") + " the SDK"));
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.btnToggleSdk: {
				// sdk.autoRecalc outlives this activity, so the toggle acts on the real SDK state
				// rather than on the button label.
				boolean isSdkOn = sdk.autoRecalc;

				if (!isSdkOn) {
					final long startTime = System.currentTimeMillis();
					final RiskScoreCalculator.CalcMode calcMode;
					// Manual mode takes priority, and enableService matters only when manual mode
					// is off.
					if (manualMode) {
						calcMode = RiskScoreCalculator.CalcMode.MANUAL;
					}
					else {
						if (enableService) {
							calcMode = RiskScoreCalculator.CalcMode.AUTONOMOUS_WITH_SERVICE;
						}
						else {
							calcMode = RiskScoreCalculator.CalcMode.AUTONOMOUS;
						}
					}
					// Read once here, so later check box changes do not affect this start.
					final boolean readCfgFromService = getDraAfterInit;

					sdk.logEnabled = true;
					sdk.mode = calcMode;

					// Sets the base flags for each mode before bit 5 is ORed in: MANUAL ends as 2
					// | 32 = 34, AUTONOMOUS as 32 and AUTONOMOUS_WITH_SERVICE as 64 | 32 = 96. The
					// default branch throws for any new enum constant that is not mapped.
					switch (sdk.mode) {
						case MANUAL: {
							RiskScoreCalculator.sequence = (1 << 1);
							break;
						}
						case AUTONOMOUS: {
							RiskScoreCalculator.sequence = 0;
							break;
						}
						case AUTONOMOUS_WITH_SERVICE: {
							RiskScoreCalculator.sequence = (1 << 6);
							break;
						}
						default: {
							throw new AssertionError("unrecognized enum constant - " + sdk.mode);
						}
					}

					// Bit 5 of the initialization flags is always set
					RiskScoreCalculator.sequence |= (1 << 5);

					if (!sdk.autoRecalc) {
						try {
							final TAS_CLIENT_INFO clientInfo = new TAS_CLIENT_INFO();
							clientInfo.setVendorId(getString(R.string.talratia_vendor_id));
							clientInfo.setClientId(getString(R.string.talratia_client_id));
							clientInfo.setComment(getString(R.string.talratia_comment));
							clientInfo.setClientKey(getString(R.string.talratia_client_key));

							// Any return code other than the two accepted below leaves autoRecalc
							// false, so the screen keeps showing the SDK as stopped.
							final int retCode = atasImpl.TasInitializeImpl(this, clientInfo,
									RiskScoreCalculator.sequence, false, null);

							// The SDK counts as running after success (0) and also for -9
							if ((retCode == -9) ||
									(retCode == 0)) {
								sdk.autoRecalc = true;
							}
						} catch (final Exception ex) {
							// An exception during initialization is only reported, and autoRecalc
							// stays false.
							CrashReporter.reportException(ex,
									Collections.singletonMap("Exception initSdK ",
											RiskScoreCalculator.class.getCanonicalName()));
							ex.getMessage();
							ex.printStackTrace();
						}
					}
					// Refreshed so that updateControls reflects the actual outcome of
					// initialization.
					isSdkOn = sdk.autoRecalc;

					if (readCfgFromService) {
						// Runs on the UI thread, its result is discarded, and its time is included
						// in the reported initialization time.
						sdk.calcRiskScore2();
					}

					final long finishTime = System.currentTimeMillis();

					final long differenceTime = finishTime - startTime;
					// For example, 1234 ms becomes 1.234 and is shown as "Initialization time:
					// 1.234 sec.".
					final double seconds = (differenceTime / 1000.0d);

					final String resultMessage = String.format("Initialization time: %2.3f sec.", seconds);

					final Snackbar snackbar = Snackbar.make(findViewById(R.id.myCoordinatorLayout),
							resultMessage, Snackbar.LENGTH_LONG);
					snackbar.show();

				} else {
					if (isSdkOn) {
						// The flag is cleared before terminate is called, so the screen reports
						// the SDK as off even if terminate throws.
						sdk.autoRecalc = false;
						isSdkOn = false;

						try {
							CameraParameters.terminate();
						} catch (final Exception ex) {
							CrashReporter.reportException(ex,
									Collections.singletonMap("Exception termSdK ",
											RiskScoreCalculator.class.getCanonicalName()));
							ex.printStackTrace();
						}
					}
				}

				updateControls(isSdkOn);

				break;
			}
			case R.id.btnGenSupp: {
				final Intent suppInfoIntent = new Intent(this, GetTalratiaSuppInfoActivity.class);
				startActivity(suppInfoIntent);
				break;
			}
			case R.id.btnGetRskScore: {
				final Intent getRiskScoreIntent = new Intent(this, GetTalratiaRiskItemsActivity.class);
				startActivity(getRiskScoreIntent);
				break;
			}
			case R.id.btnGenPinpointBlob: {
				// The same snackbar is reused: it shows this text now and gets the result text and
				// a longer duration below.
				final Snackbar snackbar = Snackbar.make(findViewById(R.id.myCoordinatorLayout),
						"Generating Pinpoint Blob", Snackbar.LENGTH_SHORT);
				snackbar.show();

				byte[] pinpointBlobBytes = null;

				// Build the session object, then query the blob size before reading the blob itself
				final TAS_OBJECT_REF objectRef = new TAS_OBJECT_REF();
				// The first addItem fills objectRef, and the second one is given the object's
				// pointer, or 0L when there is no object.
				if (CameraParameters.addItem(objectRef.getPointer(), "AppSessId") == 0) {
					final TAS_OBJECT object = objectRef.get_value();
					if (CameraParameters.addItem(object == null ? 0L : object.getPointer(), "AppUserId") == 0) {
						final TAS_LONG_REF blobSize = new TAS_LONG_REF();
						// The first call passes no buffer, so only the size is read. A size of 0
						// is treated as a failure.
						if (UiHelper.getTasKeyValues(objectRef.get_value(), null, blobSize) == 0
								&& blobSize.get_value() != 0L) {
							blobSize.get_value();
							// The buffer is sized from the queried length, and the second call
							// fills it.
							final byte[] blob = new byte[(int) blobSize.get_value()];
							if (UiHelper.getTasKeyValues(objectRef.get_value(), blob, blobSize) == 0) {
								// Once the first addItem succeeds, the object is released on every
								// path. If it fails, nothing is released.
								sdk.releaseObject(objectRef.get_value());
								pinpointBlobBytes = blob;
							} else {
								sdk.releaseObject(objectRef.get_value());
							}
						} else {
							sdk.releaseObject(objectRef.get_value());
						}
					} else {
						sdk.releaseObject(objectRef.get_value());
					}
				}

				String resultMessage;
				if (pinpointBlobBytes == null) {
					resultMessage = "Generation of the blob failed";
				} else {
					resultMessage = "Pinpoint Blob has been generated; size: " + pinpointBlobBytes.length;
				}

				snackbar.setText(resultMessage);
				snackbar.setDuration(Snackbar.LENGTH_LONG);
				snackbar.show();

				break;
			}
			case R.id.ckbManualMode: {
				manualMode = manualModeCheckBox.isChecked();
				// Checking manual mode forces the service off and locks its box. Unchecking always
				// turns the service back on rather than restoring its earlier value.
				if (manualMode) {
					enableService = false;
					enableServiceCheckBox.setChecked(false);
					enableServiceCheckBox.setEnabled(false);
				} else {
					enableService = true;
					enableServiceCheckBox.setChecked(true);
					enableServiceCheckBox.setEnabled(true);
				}
				break;
			}
			case R.id.ckbEnableService: {
				enableService = enableServiceCheckBox.isChecked();
				break;
			}
			case R.id.ckbForceRecalc: {
				forceRecalc = forceRecalcCheckBox.isChecked();
				// Applied to the SDK right away, even while it is running.
				sdk.forceRecalc = forceRecalc;
				break;
			}
			case R.id.ckbGetDraAfterStart: {
				getDraAfterInit = getDraAfterStartCheckBox.isChecked();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talratia_test);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Talratia SDK Test");

		// Restores the flags saved in onSaveInstanceState. A fresh start defaults to autonomous
		// mode with the service enabled.
		if (savedInstanceState != null) {
			manualMode = savedInstanceState.getBoolean("IS_MANUAL_MODE");
			enableService = savedInstanceState.getBoolean("ENABLE_SERVICE");
			forceRecalc = savedInstanceState.getBoolean("FORCE_RECALC");
			getDraAfterInit = savedInstanceState.getBoolean("GET_DRA_AFTER_INIT");
		} else {
			manualMode = false;
			enableService = true;
			forceRecalc = false;
			getDraAfterInit = false;
		}

		// Init buttons
		toggleSdkButton = (MaterialButton) findViewById(R.id.btnToggleSdk);
		riskScoreButton = (MaterialButton) findViewById(R.id.btnGetRskScore);
		suppInfoButton = (MaterialButton) findViewById(R.id.btnGenSupp);
		pinpointBlobButton = (MaterialButton) findViewById(R.id.btnGenPinpointBlob);

		manualModeCheckBox = (CheckBox) findViewById(R.id.ckbManualMode);
		manualModeCheckBox.setChecked(manualMode);

		enableServiceCheckBox = (CheckBox) findViewById(R.id.ckbEnableService);
		enableServiceCheckBox.setChecked(enableService);

		forceRecalcCheckBox = (CheckBox) findViewById(R.id.ckbForceRecalc);
		forceRecalcCheckBox.setChecked(forceRecalc);

		getDraAfterStartCheckBox = (CheckBox) findViewById(R.id.ckbGetDraAfterStart);
		getDraAfterStartCheckBox.setChecked(getDraAfterInit);

		// Force-recalc stays usable in both SDK states, and updateControls never changes it.
		forceRecalcCheckBox.setEnabled(true);

		// Starts from the SDK's current state, which may already be on from an earlier instance of
		// this screen.
		updateControls(sdk.autoRecalc);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones read in onCreate, or the flags fall back to false on
		// restore.
		outState.putBoolean("IS_MANUAL_MODE", manualMode);
		outState.putBoolean("ENABLE_SERVICE", enableService);
		outState.putBoolean("FORCE_RECALC", forceRecalc);
		outState.putBoolean("GET_DRA_AFTER_INIT", getDraAfterInit);
	}
}

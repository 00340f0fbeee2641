/*
 * Collects SDK support details on a background thread and shows them as lines in a list: the
 * library version and build, its configuration number and date, the device key and the
 * initialization flags. onCreate starts a SuppInfoTask. onPreExecute locks the orientation and
 * shows a progress dialog. doInBackground makes the SDK calls in order, each only after the
 * previous one returned 0, and records any failure in the shared sdk.lastError. onPostExecute
 * fills the ListView, closes the dialog and lets the screen rotate again.
 */
package com.dortevik.app.talratia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dortevik.firstunited.R;
import com.talratia.tas.CameraParameters;
import com.talratia.tas.TAS_LONG_REF;
import com.talratia.tas.TAS_STRING_REF;
import com.talratia.tas.TAS_VERSION_INFO;

import app.screen.SessionHandler;
import app.ui.util.UiHelper;
import e.f.b.risk.RiskScoreCalculator;
import app.crash.CrashReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Get SDK support information
 */
public class GetTalratiaSuppInfoActivity extends AppCompatActivity {
	/**
	 * The singleton instance of the Talratia API wrapper
	 */
	public static final RiskScoreCalculator sdk = RiskScoreCalculator.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_get_supp_info);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Support Information");

		// Every creation of this activity starts a fresh task, and the task holds this activity
		// only through a weak reference.
		final SuppInfoTask suppInfoTask = new SuppInfoTask(this);
		suppInfoTask.execute();
	}

	public static class SuppInfoTask extends AsyncTask<Void, Void, List<String>> {
		public WeakReference<Activity> activityRef;
		/**
		 * Stays null when the activity was already gone in onPreExecute, which is why
		 * onPostExecute checks it before cancelling.
		 */
		public ProgressDialog progressDialog = null;

		public SuppInfoTask(Activity a) {
			activityRef = new WeakReference<>(a);
		}

		@Override
		public void onPreExecute() {
			if ((activityRef != null) && (activityRef.get() != null)) {
				//Make sure that the screen will not change orientation during generation of the information
				SessionHandler.lockOrientation(activityRef.get());
				progressDialog = ProgressDialog.show(activityRef.get(), "Get SDK's Support information",
						"Collecting data");
			}
		}

		@Override
		public List<String> doInBackground(Void[] args) {
			// Set to infoList only once every SDK call has returned 0; any other outcome leaves it
			// null.
			List<String> resultList = null;
			// Name of the SDK call in progress, reported if it throws
			String currentCall = "";
			final ArrayList<String> infoList = new ArrayList<>();

			try {
				final TAS_VERSION_INFO versionInfo = new TAS_VERSION_INFO();
				currentCall = "TasGetCurrentVersion()";
				// A return code of 0 means versionInfo has been filled; any other code skips all
				// later calls.
				int retCode = CameraParameters.getCurrentVersion(TAS_VERSION_INFO.getPointer(versionInfo), versionInfo);
				if (retCode != 0) {
					sdk.lastError = "TasGetCurrentVersion() failed; retCode: " + retCode;
				} else {
					// Zero-pads to two digits, so major 3 and minor 7 give "Version: 03.07".
					infoList.add(String.format("Version: %02d.%02d", versionInfo.getMajor(), versionInfo.getMinor()));
					infoList.add(String.format("Build: %03d ApiLevel: %03d", versionInfo.getBuild(),
							versionInfo.getApiLevel()));
					infoList.add(String.format("Lib's Conf. number: %-5d", versionInfo.getConfVer()));
					// Each %1$ reuses the single argument for every field, giving year, full month
					// name, day, then hours, minutes, seconds and milliseconds.
					infoList.add(String.format("Lib's Conf. date:\n%1$tY-%1$tB-%1$td %1$tH:%1$tM:%1$tS.%1$tL",
							versionInfo.getConfLastUpdated()));

					final TAS_STRING_REF deviceKey = new TAS_STRING_REF();
					final TAS_LONG_REF deviceKeyLength = new TAS_LONG_REF();

					// The first call only reports the length of the device key
					currentCall = "TasGetDeviceKey() - getting DK's length";
					// Passing a null string reference only fills deviceKeyLength, which the second
					// call then uses.
					final int lengthRetCode = UiHelper.readTasString((TAS_STRING_REF) null, deviceKeyLength);
					if (lengthRetCode != 0) {
						sdk.lastError = "TasGetDeviceKey() failed; retCode: " + lengthRetCode;
					} else {
						currentCall = "TasGetDeviceKey() - getting the DK";
						retCode = UiHelper.readTasString(deviceKey, deviceKeyLength);
						if (retCode == 0) {
							infoList.add(String.format("Device Key: %s", deviceKey.get_value()));
							// Shows the static flags set when the SDK was started, in hex: manual
							// mode gives 2 | 32 = 34, shown as "22".
							infoList.add(String.format("Initialization Flags: %X", RiskScoreCalculator.sequence));
							for (final String line : infoList) {
							}
							resultList = infoList;
						} else {
							sdk.lastError = "TasGetDeviceKey() failed; retCode: " + retCode;
						}
					}
				}
			} catch (final Exception ex) {
				CrashReporter.reportException(ex,
						Collections.singletonMap("Exception genSupportInfo ", sdk.getClass().getCanonicalName()));
				// currentCall names the step that threw, so the message shows which SDK call
				// failed.
				sdk.lastError = String.format("genSupportInfo() - Exception while calling %s; %s", currentCall,
						ex.getMessage());
				ex.printStackTrace();
				// On an exception the lines collected so far are dropped, so the failure line is
				// shown instead of a partial list.
				resultList = null;
			}

			// resultList is still null when an SDK call returned a non-zero code or threw.
			if (resultList == null) {
				// The list needs room for only one line, the failure message.
				resultList = new ArrayList<>(1);
				resultList.add("Failed to Get Support information; error: "
						+ ((sdk.lastError == null) ? "No error" : sdk.lastError));
			}

			return resultList;
		}

		@Override
		public void onPostExecute(List<String> resultList) {
			if ((activityRef != null) && (activityRef.get() != null)) {
				final Activity activity = activityRef.get();

				final ArrayAdapter<String> riskItemsAdapter = new ArrayAdapter<>(activity,
						R.layout.dra_list_items, resultList);

				// The id is used exactly as the layout defines it.
				final ListView suppInfoListView = (ListView) activity.findViewById(R.id.suppInfolList);
				suppInfoListView.setAdapter(riskItemsAdapter);

				if (progressDialog != null) {
					progressDialog.cancel();
				}

				// Lifts the orientation lock taken in onPreExecute.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}
}

package com.dortevik.app.talratia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dortevik.firstunited.R;

import app.screen.SessionHandler;
import e.f.b.risk.RiskScoreCalculator;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity that gets the risk score items
 */
public class GetTalratiaRiskItemsActivity extends AppCompatActivity {
	/**
	 * The singleton instance of the Talratia API wrapper
	 */
	public static final RiskScoreCalculator sdk = RiskScoreCalculator.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_get_risk_items);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Risk Score");

		final RiskItemsTask riskItemsTask = new RiskItemsTask(this);
		riskItemsTask.execute();
	}

	/**
	 * Static nested class that holds the activity only through a weak reference, so a running task
	 * does not keep a destroyed activity alive.
	 */
	public static class RiskItemsTask extends AsyncTask<Void, Void, List<String>> {
		public WeakReference<Activity> activityRef;
		/** The progress shown while the items are collected; closed in onPostExecute. */
		public ProgressDialog progressDialog;

		public RiskItemsTask(Activity a) {
			activityRef = new WeakReference<>(a);
		}

		@Override
		public void onPreExecute() {
			// Does nothing if the activity is already gone when the task starts.
			if ((activityRef != null) && (activityRef.get() != null)) {
				//Make sure that the screen will not change orientation during the risk score calculation
				SessionHandler.lockOrientation(activityRef.get());

				progressDialog = ProgressDialog.show(activityRef.get(), "Device Risk Assessment", "Collecting data");
			}
		}

		@Override
		public List<String> doInBackground(Void[] args) {
			final long startTime = System.currentTimeMillis();
			// A null result is replaced by a one-line list that carries sdk.lastError, so the
			// method never returns null.
			List<String> resultList = sdk.calcRiskScore2();

			if (resultList == null) {
				resultList = new LinkedList<>();
				resultList.add("Failed to Get Risk Score; error: "
						+ ((sdk.lastError == null) ? "No error" : sdk.lastError));
			}

			final long finishTime = System.currentTimeMillis();

			return resultList;
		}

		/**
		 * Shows the collected items (or the failure line) in the list, closes the progress and
		 * releases the orientation lock taken in onPreExecute.
		 */
		@Override
		public void onPostExecute(List<String> resultList) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if ((activityRef != null) && (activityRef.get() != null)) {
				final Activity activity = activityRef.get();
				final ListView riskItemsListView = (ListView) activity.findViewById(R.id.riskItemsList);
				riskItemsListView.setAdapter(new ArrayAdapter<>(activity, R.layout.dra_list_items, resultList));
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}
}

/*
 * Turns orientation sensor callbacks into host state changes when the screen orientation actually
 * changes. Each callback is dropped unless the host's context is still alive and the host is
 * running. The current orientation is compared with the last one kept in the host's
 * focusRetryCount field; on a change it stores the new value, cancels any pending focusTask,
 * clears focusing, logs an event for the four known orientations and sends message 20012 to the
 * camera manager.
 */
package app.camera.capture;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.miteksystems.misnap.utils.Utils;

import mibi.report.MibiReportBuilder;

public class DeviceOrientationListener
		extends OrientationEventListener {

	public final CameraController host;

	public DeviceOrientationListener(final CameraController host, final Context context, final int rate) {
		super(context, rate);
        this.host = host;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.OrientationEventListener#onOrientationChanged(int)
	 */
	@Override
	public void onOrientationChanged(final int orientation) {
		// A cleared context reference means the host is gone, so nothing is done.
		final Context context = host.contextRef.get();

		if (context == null) {
			return;
		}

		// Orientation changes are ignored unless the host is running.
		if(!host.running.get()) {
			return;
		}

		final int activityOrientation = Utils.getDeviceOrientation(context);

		// Sensor callbacks repeat for the same orientation; only a change passes, so each rotation
		// sends one message.
		if (activityOrientation != host.focusRetryCount) {
			/*
			 * Keep track of last device orientation for later comparison.
			 */
			host.focusRetryCount = activityOrientation;

			if (host.mainHandler != null) {
	            // Cancels a queued focus run so it does not fire after the rotation; focusing is
	            // then reset.
	            host.mainHandler.removeCallbacks(host.focusTask);
	        }

            host.focusing = false;

			/*
			 * Landscape.
			 */
			switch (activityOrientation) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				MibiReportBuilder.getInstance().addEvent("RL");
				break;
			/*
			 * Reverse landscape.
			 */
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				MibiReportBuilder.getInstance().addEvent("RR");
				break;
			/*
			 * Portrait up.
			 */
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				MibiReportBuilder.getInstance().addEvent("PU");
				break;
			/*
			 * Portrait down.
			 */
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
				MibiReportBuilder.getInstance().addEvent("PD");
				break;
			// Other orientations log nothing but still update state and send the message.
			default:
				break;
			}
			/*
			 * Send message.
			 */
			Utils.sendMsgToCameraMgr(host.appContext, 20012);
		}
	}
}

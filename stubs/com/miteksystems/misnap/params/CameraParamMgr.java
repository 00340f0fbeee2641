// Stand-in for the MiSnap SDK camera parameters, read from the job settings JSON.
package com.miteksystems.misnap.params;

import org.json.JSONObject;

public class CameraParamMgr {

	private final JSONObject params;
	private int captureMode;

	public CameraParamMgr(JSONObject params) {
		this.params = params == null ? new JSONObject() : params;
		captureMode = this.params.optInt("MiSnapCaptureMode", 2);
	}

	public int getTorchMode() {
		return params.optInt("MiSnapTorchMode", 1);
	}

	public int getAutoFocusMode() {
		return params.optInt("MiSnapFocusMode", 1);
	}

	public void setCaptureMode(int captureMode) {
		this.captureMode = captureMode;
	}

	/** Capture mode 1 is manual, 2 automatic (video frames). */
	public boolean isCurrentModeVideo() {
		return captureMode == 2;
	}

	public int getImageDimensionMax() {
		return params.optInt("MiSnapImageDimensionMax", 1600);
	}

	public int getForcedAutoFocusDelay() {
		return params.optInt("MiSnapForcedFocusDelay", 2000);
	}

	public int getUseFrontCamera() {
		return params.optInt("MiSnapUseFrontCamera", 0);
	}

	public int getAllowScreenshots() {
		return params.optInt("MiSnapAllowScreenshots", 0);
	}

	public int getImageQuality() {
		return params.optInt("MiSnapImageQuality", 50);
	}
}

// Stand-in for the MiSnap SDK camera info cache, kept in shared preferences per camera.
package com.miteksystems.misnap.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class CameraInfoCacher {

	private final SharedPreferences prefs;

	public CameraInfoCacher(Context context, int camera) {
		prefs = context.getSharedPreferences("misnap_camera_info_" + camera, Context.MODE_PRIVATE);
	}

	public boolean isPreviewSizeCalculated() {
		return prefs.getBoolean("preview_size_calculated", false);
	}

	public void setPreviewWidth(int width) {
		prefs.edit().putInt("preview_width", width).apply();
	}

	public void setPreviewHeight(int height) {
		prefs.edit().putInt("preview_height", height).apply();
	}

	public void setPreviewSizeCalculated(boolean calculated) {
		prefs.edit().putBoolean("preview_size_calculated", calculated).apply();
	}

	public void setPictureSizeCalculated(boolean calculated) {
		prefs.edit().putBoolean("picture_size_calculated", calculated).apply();
	}

	public void setResolutionCalculated(boolean calculated) {
		prefs.edit().putBoolean("resolution_calculated", calculated).apply();
	}
}

// Stand-in for the MiSnap SDK helpers: local broadcasts to the camera manager and the workflow, device orientation.
package com.miteksystems.misnap.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class Utils {

	private static int cameraId;

	public static void sendMsgToCameraMgr(Context context, int message) {
		Intent intent = new Intent("CAMERA__MANAGER_BROADCASTER");
		intent.putExtra("CAM_BROADCAST_MESSAGE_ID", message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void broadcastMsgToMiSnap(Context context, int message) {
		broadcastMsgToMiSnap(context, message, null);
	}

	public static void broadcastMsgToMiSnap(Context context, int message, String param) {
		Intent intent = new Intent("MISNAP_BROADCASTER");
		intent.putExtra("MISNAP_BROADCAST_MESSAGE_ID", message);
		intent.putExtra("MISNAP_BROADCAST_MESSAGE_PARAM1", param);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
	public static int getDeviceBasicOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/** The display rotation, Surface.ROTATION_0 to ROTATION_270. */
	public static int getDeviceRawOrientation(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	/** The screen orientation as an ActivityInfo.SCREEN_ORIENTATION_* value. */
	public static int getDeviceOrientation(Context context) {
		boolean portrait = getDeviceBasicOrientation(context) != Configuration.ORIENTATION_LANDSCAPE;
		switch (getDeviceRawOrientation(context)) {
			case Surface.ROTATION_90:
				return portrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			case Surface.ROTATION_180:
				return portrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			case Surface.ROTATION_270:
				return portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			default:
				return portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
	}

	/** Degrees the picture is turned by for the current display rotation, back camera. */
	public static int getCameraRotationDegrees(Context context) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		return (info.orientation - getDeviceRawOrientation(context) * 90 + 360) % 360;
	}

	public static void savePictureSizeInPrefFile(Context context, int width, int height) {
		context.getSharedPreferences("misnap_picture_size", Context.MODE_PRIVATE).edit()
				.putInt("width", width).putInt("height", height).apply();
	}

	public static void setCameraId(int id) {
		cameraId = id;
	}
}

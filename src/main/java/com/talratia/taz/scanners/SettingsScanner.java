/*
 * Takes a one-time snapshot when start runs: audio state, screen brightness, orientation, the
 * sensors that motion scanning would use, and display metrics. stop only flushes. Each reading is
 * stored as a named attribute. A missing setting or sensor is logged and skipped, and the
 * remaining readings are still taken.
 */
package com.talratia.taz.scanners;

import android.content.ContentResolver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.talratia.taz.FragmentHost;

public final class SettingsScanner extends Scanner
{
	public static String scannerName = "SettingsScanner";
	public ScanContext context = null; 
	
	public SettingsScanner(ScanContext context)
	{
		this.context = context;
	}
	
	// start scanner name overrides
	@Override
	public final String getName()
	{
		return scannerName;
	}
	// end scanner name overrides
	
	// start data collection overrides
	@Override
	public final void start()
	{
		AudioManager am = context.getAudioManager();
		
		super.putAttribute("ringerMode", am.getRingerMode());
		super.putAttribute("isMusicActive", am.isMusicActive());
		super.putAttribute("isWiredHeadsetConnected", am.isWiredHeadsetOn());
		super.putAttribute("streamRingVolume", am.getStreamVolume(AudioManager.STREAM_RING));
		super.putAttribute("streamMusicVolume", am.getStreamVolume(AudioManager.STREAM_MUSIC));
		
		
		// screen brightness from the system settings
		ContentResolver cResolver = context.getContext().getContentResolver();
		try
		{
			// Throws SettingNotFoundException when the setting is absent, in which case only
			// screenBrightness is omitted.
			int screenBrightness =  Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
			super.putAttribute("screenBrightness", screenBrightness);
		}
		catch (Settings.SettingNotFoundException e)
		{
			FragmentHost.log("putAttribute: Failure to add screenBrightness attribute.   " + e.getMessage());
		}
		
		// device orientation
		int orientation = context.getContext().getResources().getConfiguration().orientation;
		// A Configuration orientation constant, such as 1 for portrait and 2 for landscape.
		super.putAttribute("orientation", orientation);
		
		for(int sensorName : MotionScanner.SENSOR_TYPES)
		{			
			SensorManager sensorManager = context.getSensorManager();
			Sensor sensor = sensorManager.getDefaultSensor(sensorName);
			// Mirrors MotionScanner's fallback, so the reported sensor is the one MotionScanner
			// would register, while the attribute is still named after the requested type.
			if (sensor == null && sensorName == Sensor.TYPE_LINEAR_ACCELERATION)
			{
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			
			if(sensor != null)
			{
				// The value is the Sensor's string form, not a reading from it.
				super.putAttribute(SensorAttributes.nameOf(sensorName), sensor.toString());
			}
			else
			{
				FragmentHost.log("putAttribute: Failure to add sensor attribute:  " + SensorAttributes.nameOf(sensorName));	
			}
		}
		
		// display size and density
		
		DisplayMetrics dm = context.getContext().getResources().getDisplayMetrics();
		super.putAttribute("heightPixels", dm.heightPixels);
		super.putAttribute("widthPixels", dm.widthPixels);
		super.putAttribute("xdpi", dm.xdpi);
		super.putAttribute("ydpi", dm.ydpi);
		super.putAttribute("densityDpi", dm.densityDpi);
		
	}
	
	@Override
	public final void stop()
	{
		// flush all unreported attributes
    	flushAttributes();
	}
	// end data collection overrides
}

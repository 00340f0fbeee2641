/*
 * Buffers readings from the gravity, linear acceleration, game rotation vector and magnetic field
 * sensors between start and stop, then reports them as attributes. The constructor prepares a rate
 * limiter and an empty JSON array for each sensor type. start registers this listener, and each
 * onSensorChanged callback passes through recordEvent into the matching array. stop unregisters,
 * publishes every array under its SensorAttributes name and then flushes. On a device without a
 * linear acceleration sensor the raw accelerometer is used, and its events are filed in the linear
 * acceleration slot.
 */
package com.talratia.taz.scanners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.talratia.taz.FragmentHost;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;

public final class MotionScanner extends Scanner implements SensorEventListener
{
	public ScanContext context = null;
	/**
	 * Keyed by the same sensor types as readings, so a type found here always has an array in
	 * readings.
	 */
	public Map<Integer, SampleRateLimiter> samplers = new HashMap<Integer, SampleRateLimiter>();
	public Map<Integer, JSONArray> readings = new HashMap<Integer, JSONArray>();
	public static String scannerName = "MotionSensorScanner";
	
	/**
	 * SettingsScanner also reads this list to report which sensor backs each type.
	 */
	public static final int SENSOR_TYPES[] = {
		Sensor.TYPE_GRAVITY,
		Sensor.TYPE_LINEAR_ACCELERATION,
		Sensor.TYPE_GAME_ROTATION_VECTOR,
		Sensor.TYPE_MAGNETIC_FIELD
	};
	
	public MotionScanner(ScanContext context)
	{
		this.context = context;
		for (int sensorType : SENSOR_TYPES)
		{
			samplers.put(sensorType, new SampleRateLimiter());
			readings.put(sensorType, new JSONArray());
		}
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
		SensorManager sensorManager = context.getSensorManager();
		setListening(sensorManager, true, SensorAttributes.SAMPLING_DELAY);
	}
	
	@Override
	public final void stop()
	{
		SensorManager sensorManager = context.getSensorManager();
		setListening(sensorManager, false, SensorAttributes.SAMPLING_DELAY);
		
		// add readings to attributes
		Iterator<Entry<Integer, JSONArray>> it = readings.entrySet().iterator();
		while(it.hasNext())
		{
			Entry<Integer, JSONArray> pair = it.next();
			// pair is a Map.Entry<Integer, JSONArray>     
			super.putAttribute(SensorAttributes.nameOf(pair.getKey()), pair.getValue());
			FragmentHost.log("putAttribute: adding attribute: " + SensorAttributes.nameOf(pair.getKey()));
		}
		
		flushAttributes();
	}
	// end data collection overrides
	
	private void setListening(SensorManager sensorManager, boolean toggle, int sampleSpeed)
	{
		// Uses the same lookup and accelerometer fallback for registering and unregistering, so
		// stop releases the same Sensor objects that start registered.
		for (int sensorType : SENSOR_TYPES)
		{
			Sensor sensor = sensorManager.getDefaultSensor(sensorType);
			if (sensor == null && sensorType == Sensor.TYPE_LINEAR_ACCELERATION)
			{
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			if (sensor != null)
			{
				if (toggle)
				{
					sensorManager.registerListener(this, sensor, sampleSpeed);
				}
				else
				{
					sensorManager.unregisterListener(this, sensor);
				}
			}
		}
	}
	
	private void recordEvent(SensorEvent event) throws InterruptedException
	{
		int sensorType = event.sensor.getType();
		// the accelerometer is only registered as the linear acceleration fallback, so it fills that slot
		if (sensorType == Sensor.TYPE_ACCELEROMETER)
		{
			sensorType = Sensor.TYPE_LINEAR_ACCELERATION;
		}
		// A type outside SENSOR_TYPES has no sampler, so its event is dropped.
		SampleRateLimiter sampler = samplers.get(sensorType);
		if (sampler != null)
		{
			// if the sampler is new set the baseline but don't collect anything yet
			if (!sampler.hasBaseline())
			{
				sampler.setBaseline(event.timestamp);
				return;
			}
			// collect the sample
			long newTimestamp = sampler.computeTimestamp(event.timestamp);
			// Each stored entry is the value list of a record built from the event and the
			// timestamp adjusted by the limiter.
			SensorEventRecord record = new SensorEventRecord(event, newTimestamp);
			readings.get(sensorType).put(new JSONArray(record.getValues()));
		}
	}
	
	// start sensor event listener overrides
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// NOTE: this code purposely blank
	}
	
	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		try
		{
			recordEvent(event);
		}
		catch(InterruptedException e)
		{
			// An interruption is logged as the message followed by one line per stack frame; the
			// event is not recorded.
			FragmentHost.log("Failure to handle event.  " + e.getMessage());
			StackTraceElement stackTrace[] = e.getStackTrace();
			for(StackTraceElement ste : stackTrace)
			{
				FragmentHost.log("Sensor Handler   " + ste.toString());				
			}
		}
	}
	// end sensor event listener overrides
}

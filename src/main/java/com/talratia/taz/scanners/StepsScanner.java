/*
 * Reports the steps taken while the scanner runs, using the step counter sensor. start registers
 * for it, and each event stores the count relative to the first event seen. stop unregisters and
 * flushes. Without a step counter nothing is registered and isAvailable returns false.
 */
package com.talratia.taz.scanners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.talratia.taz.FragmentHost;

public final class StepsScanner extends Scanner implements SensorEventListener
{
	public ScanContext context = null;
	public Sensor stepSensor = null;
	/**
	 * -1 until the first step event, whose count then becomes the zero point.
	 */
	public int baseSteps = -1;
	
	public static final String NAME = "StepsScanner";
	
	public StepsScanner(ScanContext context)
	{
		this.context = context;
		SensorManager sensorManager = context.getSensorManager();
		stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
	}
	
	// start scanner name overrides
	@Override
	public final String getName()
	{
		return NAME;
	}
	// end scanner name overrides
	
	// start data collection overrides
	@Override
	public final void start()
	{
		if(stepSensor != null)
		{
			context.getSensorManager().registerListener(this, stepSensor, SensorAttributes.SAMPLING_DELAY);
		}
		else
		{
			FragmentHost.log("putAttribute: stepSensor is null. STEP_COUNTER attribute will not be added");
		}
	}
	
	@Override
	public final void stop()
	{
		if(stepSensor != null)
		{
			context.getSensorManager().unregisterListener(this, stepSensor);
		}
		// flush all unreported attributes
		flushAttributes();
	}
	// end data collection overrides
	
	@Override
	public final boolean isAvailable()
	{
		boolean available = false;
		
		if(stepSensor != null)
		{
			available = true;
		}
		
		return available;
	}
	
	// start sensor event listener overrides
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// NOTE: function purposely blank
	}
	
	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		if(event.sensor.getType() == Sensor.TYPE_STEP_COUNTER)
		{
			// The step counter gives a cumulative total as a float in values[0]; it is truncated
			// to int here.
			int currentSteps = (int)(event.values[0]);
			
			if(baseSteps == -1)
			{		
				baseSteps = currentSteps;
			}
			// A first event of 1200 sets baseSteps and stores 0; a later event of 1215 stores 15
			// under the same attribute name.
			super.putAttribute("STEP_COUNTER", currentSteps - baseSteps);
		}
	}
	// end sensor event listener overrides
}

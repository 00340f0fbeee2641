/*
 * Gathers battery, memory, CPU and power-save figures for the running process as attributes. start
 * registers a receiver for the battery-changed broadcast. The first delivery stores level,
 * temperature and voltage, unregisters the receiver and calls collectAttributes, which reads the
 * remaining values directly and adds them. stop unregisters the receiver if no broadcast has
 * arrived yet, then flushes. The process id used for the memory and CPU readings is looked up once
 * in the constructor.
 */
package com.talratia.taz.scanners;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;

import com.talratia.taz.FragmentHost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public final class PerformanceScanner extends Scanner
{
	public ScanContext context = null;
	/**
	 * Guards unregisterReceiver2 so the receiver is unregistered at most once, whether the
	 * broadcast or stop comes first.
	 */
	public boolean receiverRegistered = false;
	/**
	 * -1 marks a battery value not yet received; these fields are reported as -1 if
	 * collectAttributes runs before any broadcast.
	 */
	public int batteryLevel = -1;
	public int batteryVoltage = -1;
	public int batteryTemp = -1;
	/**
	 * A one-element array because getProcessMemoryInfo takes an array; the entry stays -1 if the
	 * constructor lookup fails.
	 */
	public int[] pids = new int[] {-1} ;
	public static String scannerName = "PerformanceScanner";
	
	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Missing extras read as -1, matching the field defaults.
			batteryLevel = intent.getIntExtra("level", -1);
			batteryTemp = intent.getIntExtra("temperature", -1);
			batteryVoltage = intent.getIntExtra("voltage", -1);
			unregisterReceiver2();
			collectAttributes();
		}
	};
	
	public PerformanceScanner(ScanContext context)
	{
		this.context = context;
		// get the pid
		ActivityManager.RunningAppProcessInfo memState = new ActivityManager.RunningAppProcessInfo();
		try
		{
			// getMyMemoryState is static, so it is invoked with a null target and fills memState
			// in place.
			Method m1 = ActivityManager.class.getMethod("getMyMemoryState", ActivityManager.RunningAppProcessInfo.class);
			m1.invoke(null, memState);
			pids[0] = memState.pid;
		}
		catch(NoSuchMethodException e)
		{
			FragmentHost.error("failure to get current memory state. NoSuchMethodException.");
		}
		catch (NullPointerException e1)
		{
			FragmentHost.error("failure to get current memory state. NullPointerException.");
		}
		catch (SecurityException e2)
		{
			FragmentHost.error("SecurityException.");
		}
		catch (Exception e)
		{
			FragmentHost.error("failure to get current memory state.");
		}
		
	}
	
	// start status handlers
	private synchronized void unregisterReceiver2()
	{
		if(receiverRegistered)
		{
			receiverRegistered = false;
			try
			{
				context.getContext().unregisterReceiver(receiver);
			}
			catch(IllegalArgumentException e)
			{
				FragmentHost.log("Failure to unregister receiver: " + e.getMessage());
			}
		}		
	}
	// end status handlers
	
	private String readCpuUsage()
	{
		String cpuUsage = "-0-";
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		BufferedReader br = null;
		try
		{
			// A single top snapshot is read line by line. The first line whose first column equals
			// the pid gives its second column, so a line "1234 5% S" for pid 1234 yields "5%".
			// "-0-" is returned when no line matches or the command fails.
			process = runtime.exec("top -n 1");
			
			InputStream inputStream = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(inputStream);
			br = new BufferedReader(isr);
			
			String aLine = null; 
			while((aLine=br.readLine())!=null)
			{
				String[] parts = aLine.trim().split("[ ]+");
				if(parts[0].equalsIgnoreCase(String.valueOf(pids[0])))
				{
					cpuUsage = parts[1];
					break;
				}
			}
		}
		catch(Exception e)
		{
			FragmentHost.log("Unable to execute top command  " + e.getMessage());
		}
		finally
		{
			if(br != null)
			{
				try
				{
					br.close();
				}
				catch(Exception e)
				{
					FragmentHost.log("Unable to close top output  " + e.getMessage());
				}
			}
			// Ends the child process whether the loop broke early, finished or threw.
			if(process != null)
			{
				process.destroy();
			}
		}
		return cpuUsage;
	}
	
	public final void collectAttributes()
	{
		// Cleared first so a repeat call starts from an empty set.
		super.clearAttributes();
		BatteryManager batMan = context.getBatteryManager();
		ActivityManager actMan = context.getActivityManager();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{		
			// get the values for android 6 and above
			try
			{
				Method foo = BatteryManager.class.getMethod("isCharging");
				boolean isCharging = (Boolean) (foo.invoke(batMan));
				super.putAttribute("isCharging", isCharging);
			}
			catch(Exception e)
			{
				FragmentHost.log("putAttribute: failure to get battery isCharging status.   " + e.getMessage());
			}
		}
		// get the battery current
		// Voltage, Temp and Battery level are obtained from the battery intent broadcast
		int current = -1;
		try
		{
			Method m1 = BatteryManager.class.getMethod("getIntProperty", Integer.TYPE);
			// current keeps the -1 sentinel when the reflective call fails, and batteryCurrent and
			// batteryPower are then left out.
			current = (Integer)m1.invoke(batMan, new Integer(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW));
		}
		catch(Exception e)
		{
			FragmentHost.log("putAttribute: failure to get current battery status.  (batteryCurrent + batteryPower) " + e.getMessage());
		}
		
		if(current != -1)
		{
			// validity checks ok add the attributes
			super.putAttribute("batteryCurrent", current);			
			// Uses integer arithmetic: voltage 4200 and current 500000 give 4200 / 1000 = 4, then
			// 4 * 500000 / 1000 = 2000.
			super.putAttribute("batteryPower", (batteryVoltage / 1000) * current / 1000); 
		}
		
		super.putAttribute("batteryVoltage", batteryVoltage);
		super.putAttribute("batteryLevel", batteryLevel);
		super.putAttribute("batteryTemp", batteryTemp);
		
		// get memory status of this specific application
		Debug.MemoryInfo[] memInfos = actMan.getProcessMemoryInfo(pids);
		// Only the first entry is read, since pids holds one id.
		if(memInfos.length > 0)
		{
			super.putAttribute("memoryTotalPSS",memInfos[0].getTotalPss());
		}
		else
		{
			FragmentHost.log("putAttribute: Failure to add memoryTotalPSS attribute");
		}
		// Runs top synchronously on the calling thread, which on the broadcast path is the thread
		// that delivers the broadcast.
		super.putAttribute("cpuUsage", readCpuUsage());
		
		// get isPowerSaveMode here
		PowerManager powerManager = context.getPowerManager();
		try
		{
			Method m1 = PowerManager.class.getMethod("isPowerSaveMode");
			boolean powerSafeMode = (Boolean)m1.invoke(powerManager);
			super.putAttribute("isPowerSaveMode", powerSafeMode);
		}
		catch(Exception e)
		{
			FragmentHost.log("putAttribute: failure to get isPowerSaveMode status.   " + e.getMessage());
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
		// register receiver to get the battery broadcast intent
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Battery-changed is a sticky broadcast, so a current value normally arrives soon after
		// registering, and that delivery triggers collectAttributes.
		context.getContext().registerReceiver(receiver, iFilter);
		receiverRegistered = true;
	}
	
	@Override
	public final void stop()
	{
		// unregister the battery receiver if it is still registered
		unregisterReceiver2();
		// add attributes to report and flush all unreported
		flushAttributes();
	}
	// end data collection overrides
}

/*
 * Immutable snapshot of one touch event, built either from explicit values or from a MotionEvent;
 * toValues gives the compact list stored for each gesture point.
 */
package com.talratia.taz.scanners;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public final class TouchSample extends TimedEvent
{
	public final int action;
	public final float x;
	public final float y;
	public final long downTime;
	public final float pressure;
	public final float size;
	
	public TouchSample(int action, float x, float y, long ts, long dwntm, float ps, float sz)
	{
		super(ts);
		this.action = action;
		this.x = x;
		this.y = y;
		this.downTime = dwntm;
		this.pressure = ps;
		this.size = sz;
	}
	
	public TouchSample(MotionEvent mEvent)
	{
		// The event time becomes the TimedEvent timestamp, and the coordinate, pressure and size
		// getters read the first pointer.
		super(mEvent.getEventTime());
		this.action = mEvent.getAction();
		this.x = mEvent.getX();
		this.y = mEvent.getY();
		this.pressure = mEvent.getPressure();
		this.size = mEvent.getSize();
		this.downTime = mEvent.getDownTime();
	}
	
	private int getAction()
	{
		return this.action;
	}
	
	private float getX()
	{
		return this.x;
	}
	
	private float getY()
	{
		return this.y;
	}
	
	private long getDownTime()
	{
		return this.downTime;
	}
	
	private float getPressure()
	{
		return this.pressure;
	}
	
	private float getSize()
	{
		return this.size;
	}
	
	public final List<Number> toValues()
	{
		// The order is x, y, pressure, size, timestamp; action and downTime are not included.
		ArrayList<Number> values = new ArrayList<Number>();
		values.add(this.x);
		values.add(this.y);
		values.add(this.pressure);
		values.add(this.size);
		values.add(this.timestamp);
		return values;
	}
}

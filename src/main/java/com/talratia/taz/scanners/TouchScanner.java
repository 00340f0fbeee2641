/*
 * Records single-finger touch gestures on the app's views as swipes. attach uses reflection to
 * wrap the touch listener of every view in the content tree, and it wraps again on each global
 * layout so new views are covered. Each wrapper passes events to handleEvent while the scanner is
 * active, then to the original listener. handleEvent groups samples in gestures by the gesture's
 * down time and, on up or cancel, moves the finished group into swipes. stop reports swipes as one
 * attribute and flushes; start and stop also add and remove the gesture tracker as application
 * lifecycle callbacks.
 */
package com.talratia.taz.scanners;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talratia.taz.FragmentHost;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class TouchScanner extends Scanner implements TouchHook
{
	public ScanContext context = null;
	/**
	 * Open gestures keyed by their ACTION_DOWN event time; each value is an array of sample lists.
	 */
	public Map<Long, JSONArray> gestures = new HashMap<Long, JSONArray>();
	public JSONArray swipes = new JSONArray();
	public TouchGestureTracker tracker;
	public boolean active;
	public long downTime;
	/**
	 * Event time of the last handled event; -1 before any event.
	 */
	public long lastEventTime = -1;
	/**
	 * currentView, currentEvent and the two strings hold the last call seen by any
	 * WrappedTouchListener, for its repeat check.
	 */
	public MotionEvent currentEvent;
	public View currentView;
	public String lastViewString = "";
	public String lastEventString = "";
	public static String scannerName = "TouchScanner";
	/**
	 * Kept with layoutView so the listener is removed from the same observer it was added to.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private View layoutView;
	
	public TouchScanner(ScanContext context, ScannerRegistry registry)
	{
		this.context = context;
		this.tracker = new TouchGestureTracker(context, registry);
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
		this.active = true;
		// register tracker with application lifecycle callback
		Application app = this.context.getApplication();
		if(app != null)
		{
			// removed rather than checking for registered
			app.unregisterActivityLifecycleCallbacks(tracker);
			app.registerActivityLifecycleCallbacks(tracker);
		}
		else
		{
			FragmentHost.log("putAttribute: Failure to get application - touch events will not be caught");
		}
		
		this.attach();
	}
	
	@Override
	public final void stop()
	{
		this.active = false;
		//unregister callback (was added in start function)
		Application app = this.context.getApplication();
		if(app != null)
		{
			app.unregisterActivityLifecycleCallbacks(tracker); // removed rather than checking for registered
		}
		// Gestures still open at this point stay in gestures and are not part of Swipes.
		detachLayoutListener();
		
		// add all swipe data to attributes
		super.putAttribute("Swipes", this.swipes);
		flushAttributes();
	}
	// end data collection overrides
	
	private void recordGesture(long downTime, MotionEvent motionEvent)
	{
		// Nothing is recorded for an up or cancel whose down was never stored, for example after
		// downTime was reset to -1.
		if(this.gestures.containsKey(downTime))
		{
			storeEvent(motionEvent, downTime);
			// The closing event is appended before the whole gesture array moves to swipes.
			this.swipes.put(this.gestures.get(downTime));
			this.gestures.remove(downTime);
		}
	}
	
	private void handleEvent(MotionEvent motionEvent)
	{
		long et = motionEvent.getEventTime();
		// The same MotionEvent reaching a wrapped parent and a wrapped child has one event time,
		// so it is handled only once.
		if(this.lastEventTime == et) 
		{
			return;
		}
		this.lastEventTime = et;
		int action = motionEvent.getAction();
		// getAction includes pointer-index bits, so multi-pointer actions such as
		// ACTION_POINTER_DOWN match no case and are ignored.
		switch(action)
		{
		case MotionEvent.ACTION_DOWN:
			this.downTime = et;
			storeEvent(motionEvent, et);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves with more than one pointer are skipped, which keeps each gesture
			// single-finger.
			if(motionEvent.getPointerCount() == 1)
			{
				storeEvent(motionEvent, this.downTime);				
			}
			break;
		case MotionEvent.ACTION_UP:
			recordGesture(this.downTime, motionEvent);
			this.downTime = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			recordGesture(this.downTime, motionEvent);
			this.downTime = -1;
			break;
		}
	}
	
	private synchronized void storeEvent(MotionEvent motionEvent, long ts)
	{
		List<Number> value= new TouchSample(motionEvent).toValues();
		// A key not yet present starts a fresh array, so a move whose downTime has no entry begins
		// its own group.
		if(this.gestures.containsKey(ts))
		{
			this.gestures.get(ts).put(value);
		}
		else
		{
			JSONArray gPoints = new JSONArray();
			gPoints.put(value);
			gestures.put(ts, gPoints);
		}
	}
	
	// start touch hooker overrides
	@Override
	public final void attach()
	{
		// Clearing any earlier listener first keeps repeated attach calls from stacking layout
		// listeners.
		detachLayoutListener();
		final View decorView = this.context.getContentView();
		if(decorView==null)
		{
			FragmentHost.log("view content is null");
			return;
		}
		hookTouchListeners(decorView.getRootView());
		
		ViewTreeObserver vto = decorView.getViewTreeObserver();
		if (vto.isAlive())
		{
			// Hooks the whole tree again on each global layout; because hookTouchListeners never
			// nests wrappers, repeated passes leave a single layer.
			this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					FragmentHost.debug("onPreDraw");
					if(context.getContentView() != null)
					{
						hookTouchListeners(context.getContentView().getRootView());
					}
				}
			};
			vto.addOnGlobalLayoutListener(this.layoutListener);
			this.layoutView = decorView;
		}
	}
	// end touch hooker overrides

	private void detachLayoutListener()
	{
		if(this.layoutListener != null && this.layoutView != null)
		{
			ViewTreeObserver obs = this.layoutView.getViewTreeObserver();
			if(obs.isAlive())
			{
				obs.removeGlobalOnLayoutListener(this.layoutListener);
			}
		}
		// The fields are cleared even when the observer was no longer alive and nothing could be
		// removed.
		this.layoutListener = null;
		this.layoutView = null;
	}
	
	
	/**
	 * Delegating listener installed on each hooked view; the original listener, possibly null, is
	 * kept in listener.
	 */
	public class WrappedTouchListener implements View.OnTouchListener
	{
		public View.OnTouchListener listener = null;
		
		public WrappedTouchListener(View.OnTouchListener listener)
		{
			this.listener = listener;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			String vString = v.toString();
			String mString = event.toString();
			boolean skip = false;
			// skip if view and event are the same as we have seen before
			if(v == currentView && event == currentEvent)
			{
				if(vString.equals(lastViewString) && mString.equals(lastEventString))
				{
					skip = true;
					// Returning false lets the view's own handling run, and the original listener
					// is not called a second time.
					return false;
				}
			}
			
			if(!skip)
			{
				currentView = v;
				currentEvent = event;
				lastViewString = vString;
				lastEventString = mString;
				
				if(active)
				{
					handleEvent(event);
				}
				if(this.listener != null)
				{
					return this.listener.onTouch(v, event);
				}
			}
			
			return false;
		}
	}
	
	
	// wraps the touch listener of the view and all its children via reflection
	public final void hookTouchListeners(View v)
	{
		try
		{
	        Class<?> viewClazz = v.getClass();
	        
	        // Climbs to the class named View, because getDeclaredMethod only finds methods
	        // declared on that exact class.
	        while ( !viewClazz.getSimpleName().equals("View"))
	        {
	            viewClazz = viewClazz.getSuperclass();
	        }
	        
	        Method getListenerInfo = viewClazz.getDeclaredMethod("getListenerInfo");
	        getListenerInfo.setAccessible(true);
	        Object listenerInfo = getListenerInfo.invoke(v);
	        if (listenerInfo != null) {

	            Class<?> listenerInfoClazz = listenerInfo.getClass();

	            Field mOnTouchListener = listenerInfoClazz.getDeclaredField("mOnTouchListener");
	            mOnTouchListener.setAccessible(true);
	            
	            // Reads the listener currently set on the view, since View offers no public getter
	            // for it.
	            View.OnTouchListener listener = (View.OnTouchListener) mOnTouchListener.get(listenerInfo);
	            
	            View.OnTouchListener wrapped = null;
	            
	            if(listener != null)
	            {
		            if(listener.getClass() != WrappedTouchListener.class)
		            {
		            	wrapped = new WrappedTouchListener(listener);
		            }
		            else
		            {
		            	// An existing wrapper is replaced by a new one around its inner listener,
		            	// so hooking the same view again never nests wrappers.
		            	wrapped = new WrappedTouchListener(((WrappedTouchListener)listener).listener);
		            }
		            
		            v.setOnTouchListener(wrapped);
	            }
	            else
	            {
	            	// A view with no listener still gets a wrapper so its touches are recorded;
	            	// the null delegate makes onTouch return false.
	            	wrapped = new WrappedTouchListener(null);
	            	v.setOnTouchListener(wrapped);
	            }
	            
	        }
	        
	        // Children are hooked depth first; a reflection failure on a view ends the call before
	        // its children are visited.
	        if( v instanceof ViewGroup )
	        {
	            ViewGroup vg = (ViewGroup)v;
	            int childCount = vg.getChildCount();
	            for(int i=0; i < childCount; i++)
	            {
	                hookTouchListeners(vg.getChildAt(i));
	            }
	        }
        
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
	}
}

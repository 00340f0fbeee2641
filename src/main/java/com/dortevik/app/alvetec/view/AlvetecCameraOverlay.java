package com.dortevik.app.alvetec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.dortevik.app.alvetec.activity.AlvetecCameraActivity;
import com.dortevik.firstunited.R;

import app.deposit.cache.DepositImageState;
import app.memory.MemoryUtils;
import app.resources.ResourceResolver;

/**
 * Draws the framing mask, the detected check outline and the capture prompts over the camera
 * preview. Taps inside the frame request focus from the activity.
 */
public class AlvetecCameraOverlay extends View implements View.OnTouchListener
{
	// camera mode constants
	private static final int CAMERA_MODE_AUTO = 0;
	private static final int CAMERA_MODE_TAP = 1;
	private static final int CAMERA_MODE_DISABLED = 2;
	// text styles
	public int textSize = 60;
	public int countdownSize = 120;
	// data source
	public DepositImageState config;
	// activity reference
	public AlvetecCameraActivity activity;
	// object to draw with
	public Paint paint;
	// typeface for text rendering
	public Typeface typeface;
	// frame coordinates
	public int frameLeft, frameRight, frameTop, frameBottom;
	// side mask rectangles
	public Rect topMask, bottomMask, leftMask, rightMask;
	// inner focus area for target catching
	public Rect innerRect;
	// messages
	public String message, countdownText;
	// stroke width for frame
	public float frameStrokeWidth, guideStrokeWidth;
	// canvas dimensions
	public int viewWidth, viewHeight;
	// colors
	public int messageColor, countdownColor, maskColor, frameColor, highlightColor, cornerColor, shadowColor;
	// text layout
	public int textMargin, messageY;
	// clipping path
	public Path framePath, clipPath;
	// user touch point
	public Point touchDown;
	// camera tap icon
	public Bitmap icon;
	// overlay tap enabled
	public boolean touchEnabled;
	// detecting check
	public boolean detecting;
	// countdown timers
	public long stableUntil, countdownStart;
	// corner points
	public Point topLeft, topRight, bottomLeft, bottomRight;
	public Point lockedTopLeft, lockedTopRight, lockedBottomLeft, lockedBottomRight;
	// camera mode
	public int cameraMode;

	public AlvetecCameraOverlay(final Context context)
	{
		super(context);
		// The context must be a AlvetecCameraActivity, or this cast throws.
		activity = (AlvetecCameraActivity)context;

		// get config
		config = DepositImageState.SingletonHolder.instance;

		// use software rendering
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		// setup listener
		setOnTouchListener(this);
		
		//setup message
		message = "";
		detecting = false;
		
		//setup mode
		cameraMode = CAMERA_MODE_TAP;
		
		// load bitmap
		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera);
		
		// setup variables
		touchDown = new Point( 0,0);
		touchEnabled = true;
		stableUntil = -1;
		countdownStart = -1;
		frameStrokeWidth = 2.0f * MemoryUtils.memoryRatio;
		guideStrokeWidth = 1.0f * MemoryUtils.memoryRatio;
		// The size always comes from the front crop rect, for either side. onMeasure reports it
		// regardless of the parent's specs.
		viewWidth = config.frontCropRect.width();
		viewHeight = config.frontCropRect.height();
		topLeft = new Point();
		topRight = new Point();
		bottomLeft = new Point();
		bottomRight = new Point();
		lockedTopLeft = new Point();
		lockedTopRight = new Point();
		lockedBottomLeft = new Point();
		lockedBottomRight = new Point();
		
		// colors
		messageColor = Color.WHITE;
		countdownColor = Color.YELLOW;
		maskColor = Color.BLACK;
		frameColor = Color.BLACK;
		highlightColor = Color.argb(Color.alpha(0x3F1B7E0E), Color.red(0x3F1B7E0E), Color.green(0x3F1B7E0E), Color.blue(0x3F1B7E0E));
		cornerColor = Color.argb(255, Color.red(0x237E0E), Color.green(0x237E0E), Color.blue(0x237E0E));
		shadowColor = Color.BLACK;
	}
	
	/**
	 * An unknown mode leaves detecting, message and touch as they were. It is still stored and
	 * still resets the countdown.
	 */
	public void setCameraMode(final int mode)
	{
		if(mode == CAMERA_MODE_AUTO)
		{
			detecting = true;
			message = ResourceResolver.instance.getTextValue(R.string.alias_alvetec_camera_auto_message_txt);
			touchEnabled = false;
		}
		else if(mode == CAMERA_MODE_TAP)
		{
			detecting = true;
			message = ResourceResolver.instance.getTextValue(R.string.alias_alvetec_camera_manual_message_txt);
			touchEnabled = true;
		}
		else if(mode == CAMERA_MODE_DISABLED)
		{
			detecting = false;
			message = "";
			touchEnabled = false;
		}
		
		// setup camera mode
		cameraMode = mode;
		
		// apply changes
		countdownText = null;
		countdownStart = -1;
		invalidate();
	}
	
	/**
	 * Returns the angle in degrees between rays vertex->a and vertex->b. Example: vertex (0,0), a
	 * (10,0), b (0,10) gives a dot product of 0 and 90 degrees. A point equal to the vertex
	 * divides by zero and yields NaN, which fails every 85-95 test.
	 */
	public static double angleAt(Point vertex, Point a, Point b)
	{
		// find angle
		final double value = (((a.x - vertex.x) * (b.x - vertex.x)) + ((a.y - vertex.y) * (b.y - vertex.y))) / (Math.hypot(a.x - vertex.x, a.y - vertex.y) * Math.hypot(b.x - vertex.x, b.y - vertex.y));
		
		// convert to degrees
		return Math.acos(value) * (180 / Math.PI);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(final Canvas canvas)
	{
		// setup paint and other static variables
		if(paint == null)
		{
			// create drawing object
			paint = new Paint();
			
			// compute dimensions from normalized values
			frameLeft = (int)(viewWidth * config.backRectF.left);
			frameRight = (int)(viewWidth * config.backRectF.right);
			frameTop = (int)(viewHeight * config.backRectF.top);
			frameBottom = (int)(viewHeight * config.backRectF.bottom);
			
			// setup inner focus area
			innerRect = new Rect();
			// The inset is 20% of width on each side and 30% of height on each side. Example: a
			// frame from 100 to 900 gives inner left 260 and right 740. A corner counts only if it
			// lies beyond the inner rect toward its own corner.
			innerRect.left  = (int)((frameRight - frameLeft) * 0.2) + frameLeft;
			innerRect.top = (int)((frameBottom - frameTop) * 0.3) + frameTop;
			innerRect.bottom = frameBottom - (int) ((frameBottom - frameTop) * 0.3);
			innerRect.right = frameRight - (int) ((frameRight - frameLeft) * 0.2);
			
			// setup path
			clipPath = new Path();
			framePath = new Path();
			framePath.addRect(new RectF(frameLeft, frameTop, frameRight, frameBottom), Path.Direction.CW);
			
			// setup typeface
			typeface = Typeface.create("Helvetica", Typeface.NORMAL);
			
			// setup the different masks
			if(frameTop > 0)
				topMask = new Rect(0, 0, viewWidth, frameTop);
			if(frameBottom < viewHeight)
				bottomMask = new Rect(0, frameBottom, viewWidth, viewHeight);
			if(frameLeft > 0)
				leftMask = new Rect(0, frameTop, frameLeft, frameBottom);
			if(frameRight < viewWidth)
				rightMask = new Rect(frameRight, frameTop, viewWidth, frameBottom);
			
			// text layout
			textMargin = (int)(8 * MemoryUtils.memoryRatio);
			// The message baseline sits below the vertical center. The icon and countdown are
			// drawn above it.
			messageY = (viewHeight/2) + textSize + (textMargin);
		}
		
		// draw mask around the main area
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		if(topMask != null)
			canvas.drawRect(topMask, paint);
		if(bottomMask != null)
			canvas.drawRect(bottomMask, paint);
		if(leftMask != null)
			canvas.drawRect(leftMask,  paint);
		if(rightMask != null)
			canvas.drawRect(rightMask,  paint);
		
		// corner detection area
		final long current = System.currentTimeMillis();
		if(detecting)
		{
			// count the number of target corners that are in the target area
			int cornerCount = 0;
			// A coordinate of 0 is treated as "no corner found", so points on the top or left edge
			// never count.
			if(topLeft.x > 0 && topLeft.y > 0 && topLeft.x <= innerRect.left && topLeft.y <= innerRect.top)
				cornerCount++;
			if(bottomLeft.x > 0 && bottomLeft.y > 0 && bottomLeft.x <= innerRect.left && bottomLeft.y >= innerRect.bottom)
				cornerCount++;
			if(topRight.x > 0 && topRight.y > 0 && topRight.x >= innerRect.right && topRight.y <= innerRect.top)
				cornerCount++;
			if(bottomRight.x > 0 && bottomRight.y > 0 && bottomRight.x >= innerRect.right && bottomRight.y >= innerRect.bottom)
				cornerCount++;
			
			// ensure corner angles are within 5 degrees of a right angle
			final double topLeftAngle = angleAt(topLeft, topRight, bottomLeft);
			final double topRightAngle = angleAt(topRight, topLeft, bottomRight);
			final double bottomLeftAngle = angleAt(bottomLeft, topLeft, bottomRight);
			final double bottomRightAngle = angleAt(bottomRight, topRight, bottomLeft);
			
			// lock in points
			if(cornerCount == 4 && (topLeftAngle >= 85 && topLeftAngle <= 95) && (topRightAngle >= 85 && topRightAngle <= 95) && (bottomRightAngle >= 85 && bottomRightAngle <= 95) && (bottomLeftAngle >= 85 && bottomLeftAngle <= 95))
			{
				// extend lock in
				stableUntil = (current + 400);
				
				// start capture count down if not started
				if(cameraMode == CAMERA_MODE_AUTO)
				{
					// Set only once per lock. The countdown also requires current >
					// countdownStart, so it begins 400 ms after the first good frame. Three 500 ms
					// steps follow, and capture fires about 1.9 s after the first lock.
					if(countdownStart == -1)
						countdownStart = stableUntil;
				}
				
				// setup locked corners
				lockedTopLeft.x = topLeft.x;
				lockedTopLeft.y = topLeft.y;
				lockedTopRight.x = topRight.x;
				lockedTopRight.y = topRight.y;
				lockedBottomLeft.x = bottomLeft.x;
				lockedBottomLeft.y = bottomLeft.y;
				lockedBottomRight.x = bottomRight.x;
				lockedBottomRight.y = bottomRight.y;
			}
			
			// drop the lock once it has expired and the corners are lost
			if(current >= stableUntil && cornerCount < 4)
			{
				// reset locked in points
				lockedTopLeft.x = 0;
				lockedTopLeft.y = 0;
				lockedTopRight.x = 0;
				lockedTopRight.y = 0;
				lockedBottomLeft.x = 0;
				lockedBottomLeft.y = 0;
				lockedBottomRight.x = 0;
				lockedBottomRight.y = 0;
				
				// reset locked in times
				stableUntil = -1;
				countdownStart = -1;
				countdownText = null;
				return;
			}
			
			// count down before the automatic capture
			if(countdownStart > 0 && current > countdownStart && cornerCount == 4 && cameraMode == CAMERA_MODE_AUTO)
			{
				if(current - countdownStart < 500)
					countdownText = "3";
				else if(current - countdownStart < 1000)
					countdownText = "2";
				else if(current - countdownStart < 1500)
					countdownText = "1";
				else
				{
					// Resetting to -1 makes focusAt(null) fire once per countdown. A later good
					// frame can start a new one.
					countdownStart = -1;
					countdownText = "0";
					activity.focusAt(null);
				}
			}
			
			// only draw the detected area if valid points have been locked in
			if(lockedTopLeft.x != 0 && lockedTopLeft.y != 0)
			{
				// setup drawing tools
				paint.setColor(highlightColor);
				paint.setStyle(Paint.Style.FILL);
				
				// add detected edges to the clip path
				clipPath.reset();
				clipPath.moveTo(lockedTopLeft.x, lockedTopLeft.y);
				clipPath.lineTo(lockedTopRight.x, lockedTopRight.y);
				clipPath.lineTo(lockedBottomRight.x, lockedBottomRight.y);
				clipPath.lineTo(lockedBottomLeft.x, lockedBottomLeft.y);
				clipPath.lineTo(lockedTopLeft.x, lockedTopLeft.y);
				
				// setup clip to detected points
				canvas.save();
				canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
				
				// shade the frame outside the detected area
				canvas.drawPath(framePath, paint);
				canvas.restore();
				
				// draw trapezoid with locked corners
				paint.setColor(cornerColor);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(guideStrokeWidth);
				clipPath.reset();
				clipPath.moveTo(lockedTopLeft.x, lockedTopLeft.y);
				clipPath.lineTo(lockedTopRight.x, lockedTopRight.y);
				clipPath.lineTo(lockedBottomRight.x, lockedBottomRight.y);
				clipPath.lineTo(lockedBottomLeft.x, lockedBottomLeft.y);
				clipPath.lineTo(lockedTopLeft.x, lockedTopLeft.y);
				canvas.drawPath(clipPath, paint);
				
				// draw instructions
				if(message.length() > 0)
				{
					paint.setAlpha(224);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(messageColor);
					paint.setAntiAlias(true);
					paint.setTypeface(typeface);
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setTextSize(textSize);
					paint.setShadowLayer(4.0f * MemoryUtils.memoryRatio, 1, -1, shadowColor);
					canvas.drawText(message, viewWidth/2, messageY, paint);
					
					// draw extra content based off camera mode
					if(cameraMode == CAMERA_MODE_TAP)
						canvas.drawBitmap(icon, viewWidth/2 - icon.getWidth()/2, (viewHeight/2) - icon.getHeight() - (textMargin), paint);
					else if(cameraMode == CAMERA_MODE_AUTO)
					{
						if(countdownText != null)
						{
							paint.setColor(countdownColor);
							paint.setTextSize(countdownSize);
							canvas.drawText(countdownText, viewWidth/2, (viewHeight/2) - (textMargin), paint);
						}
					}
				}
			}
		}
		
		// draw border around the main area last
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(frameColor);
		paint.setStrokeWidth(frameStrokeWidth);
		paint.clearShadowLayer();
		clipPath.reset();
		clipPath.moveTo(frameLeft, frameTop);
		clipPath.lineTo(frameRight, frameTop);
		clipPath.lineTo(frameRight, frameBottom);
		clipPath.lineTo(frameLeft, frameBottom);
		clipPath.lineTo(frameLeft, frameTop);
		canvas.drawPath(clipPath, paint);
		
		super.onDraw(canvas);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// Ignores the measure specs and always uses the crop-rect size.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		// ignore touches while tapping is disabled
		if(!touchEnabled)
			return true;
		
		// process touch events
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// store touch down location
				touchDown.x = (int)event.getX();
				touchDown.y = (int)event.getY();
				break;
			case MotionEvent.ACTION_CANCEL:
				// reset touch down location
				touchDown.x = 0;
				touchDown.y = 0;
				break;
			case MotionEvent.ACTION_UP:
				// focus when the tap started inside the frame and did not move far
				if(touchDown.x > frameLeft && touchDown.x < frameRight && touchDown.y > frameTop && touchDown.y < frameBottom && Math.abs(touchDown.x - (int)event.getX()) <= 12 * MemoryUtils.memoryRatio && Math.abs(touchDown.y - (int)event.getY()) <= 12 * MemoryUtils.memoryRatio)
				{
					touchEnabled = false;
					activity.focusAt(event);
				}
				break;
		}
		
		// prevent further processing of the event object
		return true;
	}

}

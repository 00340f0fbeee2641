/*
 * Draws a white 3-pixel frame and a centered cross whose arms span the middle half of each side.
 */
package com.dortevik.app.alvetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The crosshair shown where the camera focuses.
 */
public class AlvetecFocusView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlvetecFocusView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The 2-pixel inset keeps the stroke inside the view; a 100 by 100 view gets a frame from
        // 2 to 98.
        canvas.drawRect(2, 2, w - 2, h - 2, paint);
        canvas.drawLine(w / 2f, h / 4f, w / 2f, h * 3 / 4f, paint);
        canvas.drawLine(w / 4f, h / 2f, w * 3 / 4f, h / 2f, paint);
    }
}

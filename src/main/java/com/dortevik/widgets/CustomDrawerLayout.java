package com.dortevik.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout that leaves the touches on one child to that child: a gesture starting inside the
 * view with {@link #setInterceptTouchEventChildId the given id} (the drawer's horizontally
 * scrolling marketing list) is not taken over by the drawer's swipe-to-close.
 */
public class CustomDrawerLayout extends DrawerLayout {

    public int interceptTouchEventChildId = View.NO_ID;
    private final Rect hitRect = new Rect();

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInterceptTouchEventChildId(int id) {
        this.interceptTouchEventChildId = id;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchEventChildId != View.NO_ID) {
            final View child = findViewById(interceptTouchEventChildId);
            if (child != null && child.getVisibility() == View.VISIBLE) {
                child.getGlobalVisibleRect(hitRect);
                if (hitRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}

/*
 * Custom FrameLayout row that, once inflated from XML, finds its child view with the id label and
 * colors its text through ResourceResolver.
 */
package com.dortevik.app.alerts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * Row that shows the label of an alert type.
 */
public class AlertTypeRow extends FrameLayout {
    public TextView label;

    public AlertTypeRow(Context context) {
        this(context, null);
    }

    public AlertTypeRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // label stays null until onFinishInflate runs, so any code that reads it must wait until
        // the row has been inflated.
        label = (TextView)findViewById(R.id.label);
        label.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_label_text_color_txt).intValue());
    }
}

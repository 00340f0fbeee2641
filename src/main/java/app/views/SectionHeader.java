/*
 * Presents a wrapped adapter under one header row by shifting positions: getItem, getItemViewType
 * and getView treat position 0 as the header and pass position minus one to the adapter, so
 * adapter row 0 shows at position 1. The header is a TextView built from the title, its color, the
 * dp padding and a background looked up through ResourceResolver.
 */
package app.views;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.ResourceResolver;

/**
 * A titled section of a list: row 0 is the header, rows 1..n are the rows of the wrapped adapter.
 */
public class SectionHeader {

    public final BaseAdapter adapter;
    public final int backgroundImageAlias;
    public final int backgroundColorAlias;
    public final String title;
    public final int titleColor;
    public final String subtitle;
    public final int subtitleColor;
    public final String detail;
    public final int detailColor;
    public final Drawable icon;
    public final int iconRes;
    /** Padding of the header in dp. */
    public final int padding;

    /**
     * Stores each argument as given; no value is checked here.
     */
    public SectionHeader(BaseAdapter adapter, int backgroundImageAlias, int backgroundColorAlias, String title,
                         int titleColor, String subtitle, int subtitleColor, String detail, int detailColor,
                         Drawable icon, int iconRes, int padding) {
        this.adapter = adapter;
        this.backgroundImageAlias = backgroundImageAlias;
        this.backgroundColorAlias = backgroundColorAlias;
        this.title = title;
        this.titleColor = titleColor;
        this.subtitle = subtitle;
        this.subtitleColor = subtitleColor;
        this.detail = detail;
        this.detailColor = detailColor;
        this.icon = icon;
        this.iconRes = iconRes;
        this.padding = padding;
    }

    /** The section title for row 0, else the adapter's item. */
    public Object getItem(int position) {
        return position == 0 ? title : adapter.getItem(position - 1);
    }

    /** 0 for the header; the adapter's rows are all type 1. */
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != 0) {
            // A TextView convertView may be a recycled header, so it is withheld and the adapter
            // builds a fresh row instead.
            return adapter.getView(position - 1, convertView instanceof TextView ? null : convertView, parent);
        }
        // Reuses a recycled header when the list offers one; any other view is ignored and a new
        // TextView is made.
        final TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // Converts the dp padding to pixels; padding 4 at a display density of 2.0 gives 8, so the
        // header gets 32 pixels left and right and 8 top and bottom.
        final int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,
                parent.getResources().getDisplayMetrics());
        header.setPadding(pixels * 4, pixels, pixels * 4, pixels);
        header.setText(title);
        header.setTextColor(titleColor);
        // An image background wins; the color alias is looked up only when no drawable resolves,
        // and when neither resolves a reused header keeps its earlier background.
        final Drawable background = ResourceResolver.instance.getDrawable2(backgroundImageAlias);
        if (background != null) {
            header.setBackground(background);
        } else {
            final Integer color = ResourceResolver.instance.getColor2(backgroundColorAlias);
            if (color != null) {
                header.setBackgroundColor(color);
            }
        }
        return header;
    }
}

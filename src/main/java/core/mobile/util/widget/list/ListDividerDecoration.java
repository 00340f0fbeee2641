/*
 * Row divider for lists: a solid square drawable, sized by the divider_height dimension and
 * coloured through the resource resolver, replaces the base decoration's default divider.
 */
package core.mobile.util.widget.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * Divider between list rows in the app's cell separator colour.
 */
public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt));
        int size = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
        // Equal sides let one drawable serve both orientations, since the base class reads the
        // height for vertical lists and the width for horizontal ones.
        divider.setSize(size, size);
        setDrawable(divider);
    }
}

/*
 * While laying out, checks whether a sibling dependency is driven by a BottomSheetBehavior. When
 * the sheet's top is at or below its peek height, the child is moved up by half the distance from
 * that top to the parent's bottom. The dependency test itself applies the translation, so no other
 * callback is overridden.
 */
package com.dortevik.widgets.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.ViewCompat;

public class CollapseBehavior<V extends ViewGroup> extends CoordinatorLayout.Behavior {


    public CollapseBehavior(Context context, AttributeSet set) {
        super(context, set);

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        ViewGroup fab = (ViewGroup) child;
        boolean isDependentView = false;

        // check to see if it's a part of a CoordinatorLayout
        if (dependency.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)
        {
            // if it is, check to see if it is controlled by a BottomSheetBehavior
            if (((CoordinatorLayout.LayoutParams) dependency.getLayoutParams()).getBehavior() instanceof BottomSheetBehavior)
            {
                int peekheight = ((BottomSheetBehavior)((CoordinatorLayout.LayoutParams) dependency.getLayoutParams()).getBehavior()).getPeekHeight();
                if (peekheight < 0) {
                    // A negative peek height falls back to 9/16 of the parent height; a 1600 px
                    // parent gives 900.
                    peekheight = (int) ((parent.getHeight() * 1d / 16d * 9d));
                }
                if (dependency.getTop() >= peekheight) {
                    isDependentView = true;
                    // The subtraction and halving happen in int before conversion. For example,
                    // top 1200 in a 1600 px parent gives -200, moving the child up 200 px.
                    float o = (dependency.getTop() - parent.getHeight()) / 2;
                    fab.setTranslationY(o);
                }
            }
        }

        return isDependentView;
    }

}

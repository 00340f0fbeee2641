/*
 * Rebuilds a row of icon-and-label views from an array of candidates: ineligible ones are dropped,
 * the rest are ordered by a resolved integer, and each is given an icon, a label, an id and a
 * click that calls the action. setMenuItems is another name for setItems.
 */
package com.dortevik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dortevik.firstunited.R;

import app.core.widget.LabeledIconView;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.shortcut.Candidate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

/**
 * The buttons of the login command bar, in a row: one icon with label per eligible
 * {@link Candidate}, sorted by its order alias. A tap hands the candidate to the action.
 */
public class MenuItemScrollbar extends LinearLayout {

    /**
     * Holds the eligible candidates in display order, replaced on each setItems call.
     */
    public final List<Candidate> items = new ArrayList<>();

    public MenuItemScrollbar(Context context) {
        super(context);
        init();
    }

    public MenuItemScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setMenuItems(Candidate[] candidates, Action1<? super Candidate> action) {
        setItems(candidates, action);
    }

    public void setItems(Candidate[] candidates, Action1<? super Candidate> action) {
        // Old views and items are cleared first, so each call replaces the row instead of adding
        // to it.
        removeAllViews();
        items.clear();
        for (Candidate candidate : candidates) {
            if (candidate.isEligible()) items.add(candidate);
        }
        final ResourceResolver resources = ResourceResolver.instance;
        // Sorts ascending by the integer each candidate's score alias resolves to, so 1 comes
        // before 5.
        Collections.sort(items, (a, b) -> resources.getInteger2(a.score).intValue() - resources.getInteger2(b.score).intValue());
        // Each button is 88 dp wide, which is 264 px at density 3.
        final int width = (int) (88 * getResources().getDisplayMetrics().density);
        for (final Candidate candidate : items) {
            final LabeledIconView view = new LabeledIconView(getContext());
            // Each view takes the candidate's priority as its id.
            view.setId(candidate.priority);
            view.setLabelTextColor(resources.getColor2(R.string.alias_mainoptionsmenu_buttonlabelcolor_txt));
            view.setLabelText(resources.getTextValue(candidate.level));
            new ImageLoader().loadInto(view.getIcon(), (drawable, loadedView) -> {
                // A null drawable leaves the icon as it was.
                if (drawable != null) view.setIconImage(drawable);
            }, candidate.kind);
            view.setOnClickListener(v -> {
                // With a null action the buttons show but do nothing when tapped.
                if (action != null) action.call(candidate);
            });
            addView(view, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        }
    }
}

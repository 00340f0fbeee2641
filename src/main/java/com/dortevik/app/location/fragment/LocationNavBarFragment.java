/*
 * Builds a bottom navigation bar with map, list and favorites entries whose colors, icons and
 * titles come from ResourceResolver. Item selections go straight to the host activity, which the
 * cast in onCreateView requires to implement
 * BottomNavigationView.OnNavigationItemSelectedListener. Icons and titles are set again on every
 * onStart, after the view exists.
 */
package com.dortevik.app.location.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

public class LocationNavBarFragment extends Fragment {

    /**
     * Order matters: a ColorStateList uses the first state set that matches, and the empty set
     * matches everything, so it must come last.
     */
    public final static int[][] tintStates = new int[][]{
            new int[]{android.R.attr.state_selected},
            new int[]{}
    };

    /**
     * Both entries read the same color, so selected and unselected items are tinted alike.
     */
    public final static int[] tintColors = new int[]{
            ResourceResolver.instance.getColor2(R.string.alias_global_tabtextcolor_txt),
            ResourceResolver.instance.getColor2(R.string.alias_global_tabtextcolor_txt)
    };

    /**
     * Built once when the class loads, so ResourceResolver.instance must already be usable at that
     * point.
     */
    public static final ColorStateList tintColorList = new ColorStateList(tintStates, tintColors);

    public BottomNavigationView navBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navBar = (BottomNavigationView) inflater.inflate(R.layout.fragment_location_navbar, container, false);
        // The cast needs the host activity to implement the listener; no onAttach check is made
        // here.
        navBar.setOnNavigationItemSelectedListener((BottomNavigationView.OnNavigationItemSelectedListener) getActivity());

        navBar.setItemIconTintList(tintColorList);
        navBar.setItemTextColor(tintColorList);
        navBar.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_tabbarbackgroundcolor_txt));

        return navBar;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Update localization.
        Menu menu = navBar.getMenu();
        // Each item is looked up by id and gets its icon and title from ResourceResolver, so text
        // changes show up whenever the fragment starts again.
        MenuItem map = menu.findItem(R.id.action_map);
        map.setIcon(ResourceResolver.instance.getDrawable2(R.string.alias_map_btn_img));
        map.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_locations_map_txt));
        MenuItem list = menu.findItem(R.id.action_list);
        list.setIcon(ResourceResolver.instance.getDrawable2(R.string.alias_locations_list_img));
        list.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_locations_list_txt));
        MenuItem favorites = menu.findItem(R.id.action_favorites);
        favorites.setIcon(ResourceResolver.instance.getDrawable2(R.string.alias_favorite_btn_img));
        favorites.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_locations_favorites_txt));
    }

    /**
     * Selects one of the nav bar items.
     *
     * @param id the item id to be selected
     */
    public void selectItem(int id) {
        // BottomNavigationView treats this like a tap, so the host activity's selection listener
        // is called as well.
        navBar.setSelectedItemId(id);
    }
}

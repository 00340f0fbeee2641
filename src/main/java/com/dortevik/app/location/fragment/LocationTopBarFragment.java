/*
 * Builds a three-tab top bar whose colors and labels come from ResourceResolver, with tags 0, 1
 * and 2 matching the tab positions. Tab selections go to the host activity, which onAttach
 * requires to implement TabLayout.OnTabSelectedListener. A new fragment starts on the third tab.
 * After recreation, the position stored by onSaveInstanceState is selected again in
 * onViewStateRestored.
 */
package com.dortevik.app.location.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

public class LocationTopBarFragment extends Fragment {

    public TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View topBar = inflater.inflate(R.layout.fragment_location_top_bar, container, false);

        tabLayout = (TabLayout) topBar.findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_tabbarbackgroundcolor_txt));
        // Normal and selected text use the same color; only the indicator marks the selected tab.
        tabLayout.setTabTextColors(ResourceResolver.instance.getColor2(R.string.alias_global_tabtextcolor_txt),
                ResourceResolver.instance.getColor2(R.string.alias_global_tabtextcolor_txt));
        tabLayout.setSelectedTabIndicatorColor(ResourceResolver.instance.getColor2(R.string.alias_global_tabbartintcolorselected_txt));

        tabLayout.addTab(tabLayout.newTab().setText(ResourceResolver.instance.getTextValue(R.string.alias_storeslist_storeslabel01_txt)).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(ResourceResolver.instance.getTextValue(R.string.alias_storeslist_storeslabel02_txt)).setTag(1));

        TabLayout.Tab tab = tabLayout.newTab().setText(ResourceResolver.instance.getTextValue(R.string.alias_storeslist_storeslabel03_txt)).setTag(2);
        tabLayout.addTab(tab);

        // Registered after the tabs are added, so the automatic selection of the first added tab
        // is not reported, but the select call below is.
        tabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) getActivity());

        // Only a new fragment defaults to the third tab; on recreation onViewStateRestored selects
        // the saved one.
        if (savedInstanceState == null) {
            tab.select();
        }

        return topBar;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Both onAttach overloads apply the same check, so a host without the listener fails at
        // attach time instead of at the cast in onCreateView.
        if (!(context instanceof TabLayout.OnTabSelectedListener)) {
            throw new IllegalStateException("Activity must implement "
                    + TabLayout.OnTabSelectedListener.class.getName()
                    + " in order to add "
                    + LocationTopBarFragment.class.getName());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof TabLayout.OnTabSelectedListener)) {
            throw new IllegalStateException("Activity must implement "
                    + TabLayout.OnTabSelectedListener.class.getName()
                    + " in order to add "
                    + LocationTopBarFragment.class.getName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores -1 when no tab is selected.
        savedInstanceState.putInt("selected_tab", tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onCreateView, so tabLayout is set. A missing key gives tab 0, while a stored
        // -1 or any out-of-range position yields a null tab and leaves the selection unchanged.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(savedInstanceState.getInt("selected_tab", 0));
            if (tab != null) {
                tab.select();
            }
        }
    }
}

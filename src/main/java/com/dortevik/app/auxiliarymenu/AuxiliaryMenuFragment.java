/*
 * Fills a ListView with the sidebar menu entries, ordered by RankedItem.build and rendered with
 * the app's sidebar settings. Taps on rows are passed to the hosting AuxiliaryBaseActivity, which
 * decides what each row opens.
 */
package com.dortevik.app.auxiliarymenu;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortevik.App;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.firstunited.R;

import app.navigation.BaseFragment;
import app.resources.ResourceResolver;
import app.shortcut.RankedItem;
import app.sidebar.menu.SidebarMenuAdapter;
import app.core.ui.sidebar.menu.SidebarItems;

public class AuxiliaryMenuFragment extends BaseFragment {
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.auxiliary_menu_fragment, container, false);
        final ListView listView = (ListView) root.findViewById(R.id.menulist);
        listView.setAdapter(new SidebarMenuAdapter(getActivity(), RankedItem.build(SidebarItems.order, SidebarItems.items), App.sharedInstance.appConfig.sidebarSettings));
        Integer dividerColor = ResourceResolver.instance.getColor2(R.string.alias_sidebar_cellseparatorcolor_txt);
        // The divider is replaced only when the separator colour resolves; a null colour keeps the
        // ListView's default divider.
        if (dividerColor != null) {
            listView.setDivider(new ColorDrawable(dividerColor.intValue()));
            listView.setDividerHeight(1);
        }
        // The list starts scrolled to its first row.
        listView.setSelection(0);
        // The host must be an AuxiliaryBaseActivity, because the click handler casts getActivity()
        // to it before forwarding.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose view has no id are not forwarded.
                if (view.getId() != View.NO_ID) {
                    ((AuxiliaryBaseActivity) AuxiliaryMenuFragment.this.getActivity()).clickedItemOnFragment(view);
                }
            }
        });
        return root;
    }
}

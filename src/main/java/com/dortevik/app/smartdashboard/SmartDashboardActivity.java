/*
 * Shows the widgets of one dashboard section in a vertical list. The section code from the
 * launching intent selects a section from the widget map in the app config. The section's name
 * becomes the action bar title, and its widgets are loaded into a WidgetAdapter.
 */
package com.dortevik.app.smartdashboard;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.core.data.model.dashboard.DashboardSection;
import app.core.data.model.dashboard.DashboardWidget;
import app.core.data.model.dashboard.WidgetMap;
import app.ui.util.UiHelper;
import app.core.ui.dashboard.widget.WidgetAdapter;
import app.navigation.BaseActivity;
import app.history.HistoryItemAnimator;

import java.util.List;

public class SmartDashboardActivity extends BaseActivity {

    static final String SECTION = "com.dortevik.extra.SECTION";
    public WidgetAdapter adapter;
    public RecyclerView widgetList;
    public DashboardSection section;

    @Override
    public void onAfterCreate(final Bundle savedInstanceState) {

        WidgetMap widgetsMap = App.sharedInstance.appConfig.reminders.value;

        String sectionCode = getIntent().getStringExtra(SECTION);
        section = widgetsMap.sections.get(sectionCode);

        setContentView(R.layout.smart_dashboard_activity);
        UiHelper.setupSimpleActionBar(this, section.name);

        widgetList = (RecyclerView) findViewById(R.id.widget_list);

        // Setup the adapter used by the various display states.
        adapter = new WidgetAdapter(this);

        // Fixed size tells the RecyclerView that its own size does not change with the adapter
        // contents, so item changes skip a full relayout.
        widgetList.setHasFixedSize(true);
        widgetList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        widgetList.setItemAnimator(new HistoryItemAnimator());
        widgetList.setAdapter(adapter);

        // Replace the adapter items with the section's widgets.
        List<DashboardWidget> widgets = section.widgets;
        // Items are replaced when they differ from the section's widgets or when the section has
        // none. For example, with 0 current items and 3 widgets, a removal of 0 items is notified,
        // then the 3 widgets are added and notifyItemRangeInserted(0, 3) is sent.
        if (!adapter.dataItems.equals(widgets) || widgets.isEmpty()) {
            int removedCount = adapter.dataItems.size();
            adapter.dataItems.clear();
            adapter.notifyItemRangeRemoved(0, removedCount);
            if (widgets.isEmpty()) {
                adapter.notifyDataSetChanged();
            } else {
                int insertStart = adapter.dataItems.size();
                adapter.dataItems.addAll(widgets);
                adapter.notifyItemRangeInserted(insertStart, widgets.size());
            }
        }
    }
}

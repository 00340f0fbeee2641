/*
 * Shows sections as the groups of an expandable list and receipts as each group's children. Groups
 * are counted and drawn from sections. Children are looked up in statementsByAccount under the
 * group's entry in groupNames, which the constructor fills with each section's description in the
 * same order. A group with no entry in the map shows no children. Text colours come from
 * ResourceResolver aliases; when an alias doesn't resolve, the layout's default colour stays.
 */
package app.statements.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.model.receipt.Receipt;
import app.model.receipt.Section;
import app.resources.ResourceResolver;

import com.dortevik.firstunited.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts as groups and their statements as children. groupNames holds the account numbers in
 * group order; statementsByAccount the statements received for each.
 */
public class StatementsAdapter extends BaseExpandableListAdapter {

    public final Context context;
    public List<Section> sections;
    /**
     * Index i holds the key of group i in statementsByAccount. It is built once, from the sections
     * passed to the constructor.
     */
    public final List<String> groupNames = new ArrayList<>();
    public final Map<String, ArrayList<Receipt>> statementsByAccount = new HashMap<>();

    public StatementsAdapter(Context context, List<Section> sections) {
        this.context = context;
        this.sections = sections;
        for (Section section : sections) {
            groupNames.add(section.description);
        }
    }

    /**
     * Looks up the group's key in groupNames and returns its receipts, or a new empty list when
     * the map has no entry, so callers never get null; a position outside groupNames throws.
     */
    public List<Receipt> statementsOf(int groupPosition) {
        List<Receipt> statements = statementsByAccount.get(groupNames.get(groupPosition));
        return statements == null ? new ArrayList<Receipt>() : statements;
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return statementsOf(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return statementsOf(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses convertView when the list passes one; otherwise it inflates the platform's
        // one-line layout, whose root is cast to TextView.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        Section section = sections.get(groupPosition);
        // A null title shows the id alone; id "1234" with title "Checking" shows "1234 Checking".
        view.setText(section.title == null ? section.id : section.id + " " + section.title);
        Integer labelColor = ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt);
        if (labelColor != null) {
            view.setTextColor(labelColor);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
        // Each child row shows only the receipt's merchant.
        view.setText(statementsOf(groupPosition).get(childPosition).merchant);
        Integer valueColor = ResourceResolver.instance.getColor2(R.string.alias_filter_valuetextcolor_txt);
        if (valueColor != null) {
            view.setTextColor(valueColor);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

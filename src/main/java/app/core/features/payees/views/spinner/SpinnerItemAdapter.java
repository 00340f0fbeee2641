/*
 * Feeds Category entries into a dropdown list and narrows them by a case-insensitive substring
 * match on the category name. The filter searches the items copy taken at construction, while
 * publishResults replaces the list the adapter shows, so each filtering pass starts from items
 * rather than from the last result.
 */
package app.core.features.payees.views.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.dortevik.firstunited.R;

import e.f.f.j.transfers.Category;
import app.core.widgets.holders.SpinnerItemHolder;

import java.util.ArrayList;
import java.util.List;

public class SpinnerItemAdapter extends ArrayAdapter<Category> {
  public Filter filter = new Filter() {
    @SuppressWarnings("unchecked") @Override
    public FilterResults performFiltering(CharSequence constraint) {
      FilterResults result = new FilterResults();
      // Retrieve the autocomplete results.
      if (constraint != null) {
        ArrayList<Category> searchData = new ArrayList<>();

        for (Category data : items) {
          if (data.name != null && data.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
            searchData.add(data);
          }
        }

        // Assign the data to the FilterResults
        result.values = searchData;
        result.count = searchData.size();
      }
      return result;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
      clear();
      if (results != null && results.count > 0) {
        addAll((ArrayList<Category>) results.values);
      }
      notifyDataSetChanged();
    }

    @Override public CharSequence convertResultToString(Object resultValue) {
      // The chosen entry's name is the text handed back for the selection.
      return ((Category) resultValue).name;
    }
  };
  public List<Category> items;

  public SpinnerItemAdapter(Context context, List<Category> objects) {
    super(context, -1, objects);
    // The copy keeps the full list for filtering after publishResults clears the list the adapter
    // displays.
    items = new ArrayList<>(objects);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // A new row is inflated on each call without reusing convertView, and a null category name
    // hides the label instead of showing empty text.
    View rowView = inflater.inflate(R.layout.spinner_dropdown_item, null);
    SpinnerItemHolder holder = new SpinnerItemHolder(rowView);
    rowView.setTag(holder);
    Category data = getItem(position);
    String title = data.name;
    if (title == null) {
      holder.label.setVisibility(View.GONE);
    } else {
      holder.label.setVisibility(View.VISIBLE);
      holder.label.setText(title);
    }
    return rowView;
  }

  @Override public Filter getFilter() {
    return filter;
  }
}

/*
 * Filters user profiles by a search string for MobileUsersAdapter. performFiltering builds the
 * matching list from the source list, and publishResults makes that list the adapter's displayed
 * list and refreshes the rows. Android's Filter runs performFiltering off the main thread and
 * publishResults on it.
 */
package app.payments.fenberia.users;

import android.widget.Filter;

import payments.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class UserFilter extends Filter {
    public final MobileUsersAdapter adapter;
    public final List<UserProfile> sourceUsers;
    /**
     * Reused result list, cleared at the start of each filtering pass.
     */
    public final List<UserProfile> filteredResults = new ArrayList<>();


    public UserFilter(MobileUsersAdapter adapter, List<UserProfile> sourceUsers) {
        this.adapter = adapter;
        this.sourceUsers = sourceUsers;
    }

    @SuppressWarnings("unchecked")
    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        filteredResults.clear();

        // An empty query restores every source user.
        if (constraint.toString().isEmpty()) {
            filteredResults.addAll(sourceUsers);
        }
        else {

            for (UserProfile user : sourceUsers) {

                String firstLastName = user.firstName + " " + user.lastName;

                // Matching is a case-insensitive substring test on first name, last name, email
                // and the combined "first last" name. The combined form catches queries that span
                // the space: "n sm" matches John Smith only through "john smith".
                if (user.firstName.toLowerCase().contains(constraint.toString().toLowerCase()) ||
                    user.lastName.toLowerCase().contains(constraint.toString().toLowerCase()) ||
                    user.email.toLowerCase().contains(constraint.toString().toLowerCase()) ||
                    firstLastName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    filteredResults.add(user);
                }
            }
        }

        filterResults.values = filteredResults;
        filterResults.count = filteredResults.size();

        return filterResults;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.users = (List<UserProfile>) results.values;
        adapter.notifyDataSetChanged();
    }
}

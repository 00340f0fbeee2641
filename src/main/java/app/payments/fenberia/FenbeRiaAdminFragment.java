/*
 * Shows an admin list of mobile users with pull-to-refresh and a search box. onCreate restores the
 * user list from saved state or starts with an empty one, and onCreateView wires up the recycler
 * view, adapter, refresh gesture and search field, requesting users only on a fresh start. Results
 * arrive in onCallStartedExtras, which hands a received list to the adapter and stops the refresh
 * spinner. Search text goes to the adapter's filter, and onSaveInstanceState writes the current
 * list under the same bundle key that onCreate reads, so a configuration change keeps it.
 */
package app.payments.fenberia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.firstunited.R;

import app.navigation.BaseActivity;
import app.navigation.BaseFragment;
import app.payments.fenberia.users.MobileUsersAdapter;
import app.requests.MobileUsersRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import payments.model.UserList;
import payments.model.UserProfile;

import java.util.List;

public class FenbeRiaAdminFragment
    extends BaseFragment
    implements SearchView.OnQueryTextListener {

    public static final String TAG = FenbeRiaAdminFragment.class.getCanonicalName();

    public LinearLayoutManager layoutManager;
    public RecyclerView mobileUsersRecyclerView;
    public MobileUsersAdapter usersAdapter;
    public SearchView searchView;
    public SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Last user list received or restored; onCreateView reads it before any new request, so a
     * recreated screen shows the previous rows at once.
     */
    public UserList users;

    /**
     * Used for the first load, for pull-to-refresh and for the reload after a successful code 19
     * call.
     */
    public void loadUsers() {
        getCallManager().startCall(false, new MobileUsersRequest(), false);
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle extras) {
        super.onCallStartedExtras(requestCode, resultCode, extras);
        // request 18 delivers the mobile users, request 19 reloads them on success;
        // result 200 is success, 201 is an error
        switch (requestCode) {

            case 18:
                switch (resultCode) {
                    case 200:
                        // Both adapter lists get the same received list: filteredUsers is the
                        // source the filter searches, and users is what the rows show, so a new
                        // load shows every user until the search text changes again.
                        users = (UserList) extras.getSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE");
                        List<UserProfile> users1 = users.users;
                        usersAdapter.users = users1;
                        usersAdapter.filteredUsers = users1;
                        usersAdapter.notifyDataSetChanged();
                        // The refresh indicator is cleared once the load finishes.
                        swipeRefreshLayout.setRefreshing(false);
                        break;

                    case 201:
                        // The spinner is stopped on error too, so a failed pull-to-refresh does
                        // not leave the indicator showing.
                        showError(extras.getString("android.intent.extra.TEXT"));
                        swipeRefreshLayout.setRefreshing(false);
                        break;
                }
                break;

            case 19:
                switch (resultCode) {
                    case 200:
                        showMessage(extras.getString("android.intent.extra.TEXT"));
                        loadUsers();
                        break;

                    case 201:
                        showError(extras.getString("android.intent.extra.TEXT"));
                        break;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.retail_plus_admin_fragment, container, false);
        UiHelper.applyBackground(fragmentView);




        /*   How we set the action bar   */
        UiHelper.setupActionBar(
            getActivity(),
            ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplusadmin_txt),
            true
                               );

        // Find layout views by ids
        mobileUsersRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.mobileUsersRecyclerView);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mobileUsersRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        mobileUsersRecyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        usersAdapter = new MobileUsersAdapter(this);
        mobileUsersRecyclerView.setAdapter(usersAdapter);

        // Fills the adapter from the kept list before any request, so rows reappear after a
        // configuration change; the null check skips this while the list has no users yet.
        List<UserProfile> users1 = users.users;
        if (users1 != null) {
            usersAdapter.users = users1;
            usersAdapter.filteredUsers = users1;
            usersAdapter.notifyDataSetChanged();
        }

        // Check for a saved instance
        if (savedInstanceState == null) {
            // Only a fresh creation requests users; a recreated fragment shows the restored list
            // and relies on pull-to-refresh for new data.
            loadUsers();
        }

        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swiperefresh);
        ((BaseActivity) getActivity()).applySwipeColors(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadUsers();
        });


        searchView = (SearchView) fragmentView.findViewById(R.id.search_view);
        // The field stays expanded rather than collapsing to an icon, and with no submit button
        // every edit goes through onQueryTextChange.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);

        UiHelper.setupSearchViewHint(
            searchView,
            ResourceResolver.instance
                            .getTextValue(R.string.alias_fenberia_adminsearchusershint_txt),
            ResourceResolver.instance
                            .getInteger(R.string.alias_io_form_value_text_color_txt),
            ResourceResolver.instance
                            .getInteger(R.string.alias_io_form_value_hint_text_color_txt)
                                    );


        return fragmentView;
    }

    /**
     * Restores the list saved by onSaveInstanceState under the same key, or starts with an empty
     * UserList on first creation; onCreateView dereferences this field, so it must be set before
     * the view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handle the configuration change
        users = savedInstanceState == null ? new UserList() :
            (UserList) savedInstanceState.getSerializable(
                "com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE"
            );
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering has
        // already happened as the text changed.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Guards against text events arriving before onCreateView has created the adapter.
        if (usersAdapter != null) {
            usersAdapter.getFilter().filter(newText);
        }
        // True marks the change as handled here.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key the users response uses, which onCreate reads back.
        outState.putSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE", users);
    }

    /** Shows a call's success text in a snackbar. */
    public void showMessage(String message) {
        showSnackbar(message);
    }
}

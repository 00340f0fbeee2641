/*
 * Shows a list of location items in a RecyclerView and builds a popup menu of actions for each
 * row. The items come from the fragment arguments under the "locations" key, and updateLocations
 * can replace them later. Row taps and favorite toggles are passed to the host activity, which
 * onAttach requires to implement LocationActionListener. Directions appear in the menu only when
 * the public location field has been set from outside. A divider is attached only while the list
 * has rows.
 */
package com.dortevik.app.location.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.locations.list.LocationAdapter;
import com.dortevik.app.location.activity.LocationActionListener;
import com.dortevik.app.location.activity.LocationShareAction;

import api.model.location.LocationDetail;
import api.model.location.LocationItem;
import api.model.location.LocationContact;
import app.model.media.impl.GuestAccount;
import app.history.listener.ItemClickListener;
import app.history.listener.PopupMenuCallback;

import app.data.AppState;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationListFragment extends Fragment {

    public RecyclerView locationList;
    public LocationAdapter adapter;

    /**
     * Start point for directions; when null the directions entry is left out of each menu. Nothing
     * in this class assigns it.
     */
    public Location location;

    /**
     * Created once per view and added only while the list has rows; updateLocations removes it
     * before re-adding, so at most one copy is attached.
     */
    public RecyclerView.ItemDecoration itemDecoration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = inflater.inflate(R.layout.fragment_location_list, container, false);

        locationList = (RecyclerView) localView.findViewById(R.id.location_list);

        locationList.setNestedScrollingEnabled(false);

        // This instance only supplies the orientation for the divider; the RecyclerView gets its
        // own manager on the next lines. Both default to vertical, so the divider draws horizontal
        // lines between rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        locationList.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<LocationItem> items;
        // A missing arguments bundle or a missing "locations" entry both give an empty list rather
        // than null.
        if (getArguments() != null && getArguments().getSerializable("locations") != null) {
            items = (ArrayList<LocationItem>) getArguments().getSerializable("locations");
        } else {
            items = new ArrayList<>();
        }

        adapter = new LocationAdapter(items);
        itemDecoration = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());

        locationList.removeItemDecoration(itemDecoration);

        // An empty list gets no divider.
        if (!items.isEmpty()) {
            locationList.addItemDecoration(itemDecoration);
        }

        // Runs each time a row asks for its popup, with the adapter's list and the row position.
        // Entries are added in the order favorite, directions, call, share; only share is always
        // present.
        adapter.menuListener = (PopupMenuCallback<LocationItem>) (popupMenu, list, position) -> {
            Menu menu = popupMenu.getMenu();
            // Add favorite action
            if (!(AppState.appData.session instanceof GuestAccount)) {
                if (list.get(position).favoriteAllowed) {
                    menu.add(list.get(position).favorite ?
                            ResourceResolver.instance.getTextValue(R.string.alias_locations_unfavorite_btn_txt) :
                            ResourceResolver.instance.getTextValue(R.string.alias_locations_favorite_btn_txt))
                            .setOnMenuItemClickListener(menuItem -> {
                                ((LocationActionListener) getActivity()).onFavoriteClicked(list.get(position));
                                // Returning false leaves the click unconsumed, so the menu's
                                // normal item handling still runs.
                                return false;
                            });
                }
            }

            // Give directions
            if (location != null) {
                menu.add(ResourceResolver.instance.getTextValue(R.string.alias_locations_driving_directions_btn_txt))
                        .setOnMenuItemClickListener(menuItem -> {
                            UiHelper.getLogSink().logEvent(1197);

                            // The field is read when the entry is tapped, not when the menu was
                            // built.
                            Location currentLocation = location;
                            LocationItem locationItem = list.get(position);

                            // For a start of 40.7,-74.0 and an item at 40.8,-73.9 this builds
                            // saddr=40.7,-74.0&daddr=40.8,-73.9; ACTION_VIEW lets the system
                            // choose the app that opens it.
                            Uri uri = Uri.parse("http://maps.google.com/maps?saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr="
                                    + String.valueOf(locationItem.getLocation().latitude) + "," + String.valueOf(locationItem.getLocation().longitude));

                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);

                            getActivity().startActivity(intent);

                            return false;
                        });
            }

            // Dial phone
            boolean canDial = false;
            // Finds the first PHONE contact, scanning details in order and stopping both loops at
            // the first match; canDial is true exactly when one is found.
            LocationContact phoneNumber = null;
            for (LocationDetail detail : list.get(position).details) {
                for (LocationContact contact : detail.contacts) {
                    if (contact.type == LocationContact.FeatureType.PHONE) {
                        phoneNumber = contact;
                        canDial = true;
                        break;
                    }
                }
                if (phoneNumber != null) {
                    break;
                }
            }

            if (canDial) {
                menu.add(ResourceResolver.instance.getTextValue(R.string.alias_locations_call_btn_txt))
                        .setOnMenuItemClickListener(menuItem -> {
                            // The tap handler repeats the same search on the list at tap time
                            // instead of reusing the contact found while building the menu.
                            Context context = getActivity();
                            LocationContact phone = null;

                            for (LocationDetail detail : list.get(position).details) {
                                for (LocationContact contact : detail.contacts) {
                                    if (contact.type == LocationContact.FeatureType.PHONE) {
                                        phone = contact;
                                        break;
                                    }
                                }
                                if (phone != null) {
                                    break;
                                }
                            }

                            if (phone != null) {
                                // Formats the number with US rules, so "5551234567" becomes "(555)
                                // 123-4567"; the call returns null when it cannot format, and then
                                // the raw value is dialed.
                                String toDial = PhoneNumberUtils.formatNumber(phone.getValue().toString(), "US");
                                if (toDial == null) {
                                    toDial = phone.getValue().toString();
                                }

                                // ACTION_DIAL opens the dialer with the number filled in; it does
                                // not place the call.
                                context.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + toDial)));
                            }
                            return false;
                        });
            }

            // Share location
            menu.add(ResourceResolver.instance.getTextValue(R.string.alias_locations_share_btn_txt)).setOnMenuItemClickListener(menuItem -> {
                new LocationShareAction(getActivity()).share(list.get(position));
                return false;
            });

            // Shown only after every entry has been added.
            popupMenu.show();
        };

        locationList.setAdapter(adapter);

        // The cast to LocationActionListener relies on the check in onAttach.
        adapter.itemClickListener = (ItemClickListener<LocationItem>) (list, position) -> ((LocationActionListener) getActivity()).onLocationClicked(list.get(position));

        return localView;
    }


    /**
     * Requires onCreateView to have run, since it uses the adapter and list it created. The
     * divider is removed first and re-added only for a non-empty list, so it never doubles up and
     * disappears when the list empties.
     */
    public void updateLocations(List<LocationItem> locations) {
        adapter.setLocations(locations);
        locationList.removeItemDecoration(itemDecoration);
        if (!locations.isEmpty()) {
            locationList.addItemDecoration(itemDecoration);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        /* Verify that the host activity implements the callback interface */
        if (!(context instanceof LocationActionListener)) {
            throw new IllegalStateException("Activity must implement "
                    + LocationActionListener.class.getName()
                    + " in order to attach "
                    + LocationListFragment.class.getName());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        /* Verify that the host activity implements the callback interface */
        if (!(context instanceof LocationActionListener)) {
            throw new IllegalStateException("Activity must implement "
                    + LocationActionListener.class.getName()
                    + " in order to attach "
                    + LocationListFragment.class.getName());
        }
    }

    /**
     * Setting the same adapter again makes the RecyclerView drop its current rows and bind them
     * all anew.
     */
    public void resetAdapter() {
        locationList.setAdapter(adapter);
    }
}

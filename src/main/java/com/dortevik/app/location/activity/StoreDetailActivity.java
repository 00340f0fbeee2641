/*
 * Builds a detail screen for one store from a Product and an optional current Location, both
 * passed as intent extras. onCreate styles the header, then fills the address lines, a directions
 * button, either a photo or the map, and a list of phone and contact sections. Last, it asks the
 * map fragment for its map, and onMapReady later drops a marker there. The store field is the
 * state both methods share: its minAmount and maxAmount are read as latitude and longitude. With a
 * null store only the common styling runs, and the map gets no marker.
 */
package com.dortevik.app.location.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dortevik.firstunited.R;

import com.bumptech.glide.Glide;
import app.locations.list.LocationsListAdapter;
import app.navigation.BaseActivity;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.model.product.Category;
import app.model.product.Choice;
import app.model.product.Option;
import app.model.product.Product;

import java.util.ArrayList;

/**
 * Shows the details for a business.
 */
public class StoreDetailActivity extends BaseActivity implements OnMapReadyCallback
{
    /**
     * The displayed store.
     */
    public Product store;

    /**
     * Every store-dependent view is filled only inside the store null check, so a missing extra
     * leaves those views as the layout defines them.
     */
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_details);

        ResourceResolver resolver = ResourceResolver.instance;
        ImageLoader loader = new ImageLoader();

        /* Pull the store data and location */

        Intent intent = this.getIntent();

        // A missing or absent extra yields null here, which skips all store-specific binding
        // below.
        store = (Product)intent.getSerializableExtra("com.dortevik.intent.extra.STORE");
        final Location location = intent.getParcelableExtra("com.dortevik.intent.extra.LOCATION");

        /*
         * Setup the appearance elements
         * - background
         * - title
         */

        // Background
        UiHelper.applyGlobalBackground(findViewById(android.R.id.content));

        // Title
        UiHelper.setupSimpleActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlelocations_txt));

        // Info Bar
        View infobar = findViewById(R.id.infobar_custom);
        // The colour drawable is built from the header colour alias and passed along with the
        // header image alias to the loader.
        Drawable infoBackgroundDrawable = new ColorDrawable(resolver.getColor2(R.string.alias_dashboard_headerbackgroundcolor_txt));
        loader.loadBackground(infobar, R.string.alias_dashboard_headerbackground_img, infoBackgroundDrawable);

        if (store != null)
        {
        	// Heading
            TextView heading = (TextView)infobar.findViewById(R.id.infobar_custom_text_left);
            heading.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_headerfontcolor_txt));
            // The left header text is taken from store.currency.
            heading.setText(store.currency);


            /*
             * Stuff the values and do necessary styling adjustments
             * - address
             * - driving directions
             * - photo
             * - map
             * - categories
             * - options and phone number
             */

            // Address
            View address = findViewById(R.id.address);

            TextView addressHeader = (TextView)address.findViewById(R.id.address_line1);
            addressHeader.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_screentitlecolor_txt));
            // The two address lines show store.id and store.url as they stand.
            addressHeader.setText(store.id);

            TextView addressLine2 = (TextView)address.findViewById(R.id.address_line2);
            addressLine2.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_screentitlecolor_txt));
            addressLine2.setText(store.url);

            // Driving directions
            ImageButton img = (ImageButton)address.findViewById(R.id.btn_directions);
            loader.loadImage(img, R.string.alias_global_drivingdirectionsicon_img);

            // Directions need both the current location and the store coordinates
            if (location == null ||
                Double.isNaN(store.minAmount) ||
                Double.isNaN(store.maxAmount))
            {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the
                // address lines keep their position.
                img.setVisibility(View.INVISIBLE);
            }
            else
            {
                // The listener captures the final location and reads the store field when tapped.
                img.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick (View v)
                    {
                        // The event is logged before the external maps activity is started.
                        UiHelper.getLogSink().logEvent(1197);

                        // For a location of 40.7,-74.0 and a store at 40.8,-73.9 this builds a URL
                        // ending in saddr=40.7,-74.0&daddr=40.8,-73.9.
                        StringBuilder sb = new StringBuilder();

                        sb.append("http://maps.google.com/maps?saddr=");
                        sb.append(location.getLatitude());
                        sb.append(",");
                        sb.append(location.getLongitude());
                        sb.append("&daddr=");
                        sb.append(store.minAmount);
                        sb.append(",");
                        sb.append(store.maxAmount);

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString())));
                    }
                });
            }

            // Photo
            ImageView photoView = (ImageView)findViewById(R.id.image);

            // The photo is shown only when the map is off and imageUrl is non-empty, so with
            // hasMap set the photo stays hidden even if a URL exists.
            if (store.hasMap || store.imageUrl == null || store.imageUrl.length() <= 0)
            {
                photoView.setVisibility(View.GONE);
            }
            else
            {
                Glide.with(this).load(resolver.getLocalUri(store.imageUrl)).into(photoView);
            }

            // Hide the map unless it is enabled and the coordinates are known
            if (!store.hasMap || Double.isNaN(store.minAmount) || Double.isNaN(store.maxAmount))
            {
                // Only the container is hidden; getMapAsync is still called on this fragment at
                // the end of onCreate.
                findViewById(R.id.map).setVisibility(View.GONE);
            }

            // Break out the merchant options into something simple our view can display
            ArrayList<Object> fields = new ArrayList<>();

            // Add the phone numbers
            if (store.options.length > 0)
            {
                // A phone section header is added only when at least one option exists, so an
                // empty options array adds nothing.
                fields.add(new LocationsListAdapter.SectionItem(ResourceResolver.instance.getTextValue(R.string.alias_locations_titlephonenumbers_txt)));

                for (Option option : store.options)
                {
                    // The trailing true marks these entries apart from the contact entries added
                    // below, which use the two-argument constructor.
                    fields.add(new LocationsListAdapter.LocationDetailItem(option.key, option.label, true));
                }
            }

            // Add the categories with data (contacts)
            for (Category category : store.groups)
            {
                // Categories with no choices add neither a header nor rows.
                if (category.choices.size() > 0)
                {
                    fields.add(new LocationsListAdapter.SectionItem(category.name));

                    for (Choice contact : category.choices)
                    {
                        fields.add(new LocationsListAdapter.LocationDetailItem(contact.key, contact.label));
                    }
                }
            }

            // Set up the contact info view for the current orientation
            int orientation = getResources().getConfiguration().orientation;

            // listView stays null for any orientation other than portrait or landscape, so neither
            // list is filled or hidden.
            ListView listView = null;

            switch (orientation)
            {
                // The layout holds both lists; each case hides the other orientation's list and
                // fills the one that remains.
                case Configuration.ORIENTATION_PORTRAIT:
                {
                    findViewById(R.id.landscape_details).setVisibility(View.GONE);
                    listView = findViewById(R.id.portrait_details);
                    break;
                }
                case Configuration.ORIENTATION_LANDSCAPE:
                {
                    findViewById(R.id.portrait_details).setVisibility(View.GONE);
                    listView = findViewById(R.id.landscape_details);
                    break;
                }
            }

            // If we have some data, show it, otherwise hide the view
            if (fields.size() > 0 && listView != null)
            {
                listView.setDivider(new ColorDrawable(resolver.getColor2(R.string.alias_global_cellseparatorcolor_txt)));
                listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));

                // fields holds SectionItem and LocationDetailItem objects in display order, phone
                // numbers first, then each non-empty category.
                final LocationsListAdapter adapter = new LocationsListAdapter(StoreDetailActivity.this, fields);
                listView.setAdapter(adapter);
            }
            else if(listView!= null)
            {
                // With no rows to show, the active list is hidden rather than left empty.
                listView.setVisibility(View.GONE);
            }
        }

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Runs once the map is ready; with no store nothing is drawn.
     */
    @Override
    public void onMapReady(GoogleMap map)
    {
        if (store == null)
        {
            return;
        }

        // A store with minAmount 51.5 and maxAmount -0.12 gets a marker at 51.5,-0.12, titled with
        // its currency text, at zoom level 15.
        LatLng latLng = new LatLng(store.minAmount, store.maxAmount);
        map.addMarker(new MarkerOptions().position(latLng).title(store.currency));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }
}

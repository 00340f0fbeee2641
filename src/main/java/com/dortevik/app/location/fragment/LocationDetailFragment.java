/*
 * Shows one location's details in a hideable bottom sheet. bindMerchant fills the header, image,
 * address, directions, share and favorite buttons and a contact list from a LocationItem.
 * hideSheet and collapseSheet, together with the header tap handler, move the sheet between
 * hidden, collapsed and expanded. The merchant comes either from an AccountId in the arguments,
 * matched against the app-wide location list, or from selectedMerchant set before the view exists.
 * bottomSheet is assigned in onCreateView, so the sheet methods and the handlers bindMerchant
 * installs depend on onCreateView having run.
 */
package com.dortevik.app.location.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.data.AppState;
import app.bank.client.model.identity.AccountId;
import api.model.location.LocationDetail;
import api.model.location.LocationItem;
import app.locations.list.ContactGroupBinder;
import app.model.media.impl.GuestAccount;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import com.dortevik.app.location.activity.LocationActionListener;
import com.dortevik.app.location.activity.LocationShareAction;
import e.f.f.j.address.Address2;

import java.util.Iterator;
import java.util.List;

public class LocationDetailFragment extends Fragment {

    /**
     * Assigned in onCreateView, after the first bindMerchant call, but the handlers from
     * bindMerchant only read it when they fire.
     */
    public BottomSheetBehavior bottomSheet;
    /**
     * Read only when a directions tap happens; while null, directions taps do nothing.
     */
    public Location lastLocation;
    /**
     * Set by bindMerchant; read by loadLocationImage and by onCreateView when no arguments are
     * present.
     */
    public LocationItem selectedMerchant;

    /**
     * Static helper invoked from the pre-draw listener; it returns without work until the fragment
     * has both a view and a merchant.
     */
    public static void loadLocationImage (LocationDetailFragment locationDetailFragment)
    {
        View view = locationDetailFragment.getView();

        if (view == null || locationDetailFragment.selectedMerchant == null)
        {
            return;
        }

        ImageView locationImage = view.findViewById(R.id.location_image);

        Drawable defaultImage = ResourceResolver.instance.getDrawable2(R.string.alias_locations_placeholder_img);

        RequestOptions placeholderOptions = new RequestOptions()
                .placeholder(defaultImage);

        // Center-crop is added to the default options, and each request below applies it again.
        placeholderOptions = placeholderOptions
                .apply(RequestOptions.centerCropTransform());

        if (locationDetailFragment.selectedMerchant.imageUrl == null ||
                locationDetailFragment.selectedMerchant.imageUrl.isEmpty())
        {
            // Glide is bound to the application context, so the request follows the application's
            // lifecycle rather than this fragment's; without a URL the same chain runs with an
            // empty model.
            Glide.with(App.sharedInstance.getApplicationContext())
                    .setDefaultRequestOptions(placeholderOptions)
                    .load("")
                    .apply(RequestOptions.centerCropTransform())
                    .into(locationImage);
        }
        else
        {
            Glide.with(App.sharedInstance.getApplicationContext())
                    .setDefaultRequestOptions(placeholderOptions)
                    .load(locationDetailFragment.selectedMerchant.imageUrl)
                    .apply(RequestOptions.centerCropTransform())
                    .into(locationImage);
        }
    }

    /**
     * Binds a merchant if one can be found, then wires the bottom sheet and starts it hidden on
     * first creation.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_location_details, container, false);
        if (getArguments() != null)
        {
            // The "store" key is the one bindMerchant writes, so a recreated fragment finds its
            // merchant again by id.
            final AccountId id = (AccountId) getArguments().getSerializable("store");

            if (id != null)
            {
                getActivity();
                final List<LocationItem> locations = App.sharedInstance.appConfig.notices.value;

                LocationItem foundAccount = null;

                // Linear search by equals; the first match wins, and no match leaves the view
                // unbound.
                Iterator<LocationItem> iter = locations.iterator();
                while (iter.hasNext())
                {
                    LocationItem temp = iter.next();
                    if (temp.id.equals(id))
                    {
                        foundAccount = temp;
                        break;
                    }
                }

                if (foundAccount != null)
                {
                    bindMerchant(view, foundAccount);
                }
            }
        }
        else
        {
            // Without arguments the merchant must have been set through selectedMerchant before
            // the view was created.
            if (selectedMerchant != null)
            {
                bindMerchant(view, selectedMerchant);
            }
        }

        final NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);

        // BottomSheetBehavior.from throws if the container has no bottom sheet behavior in the
        // layout.
        bottomSheet = BottomSheetBehavior.from(view.findViewById(R.id.details_sub_container));
        // Hideable must be on for hideSheet's STATE_HIDDEN to take effect.
        bottomSheet.setHideable(true);

        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged (View bottomSheet, int newState)
            {
                // The activity is notified of every state, including those the switch below
                // ignores.
                if (getActivity() instanceof SheetStateListener)
                {
                    ((SheetStateListener)getActivity()).onSheetStateChanged(newState);
                }

                CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) bottomSheet.findViewById(R.id.collapsing_toolbar);
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
                switch (newState)
                {
                    // Expanded: the collapsing toolbar scrolls away with the content and snaps to
                    // fully open or closed.
                    case BottomSheetBehavior.STATE_EXPANDED:
                    {
                        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    {
                        // Collapsed: clearing the flags pins the toolbar, and the content is
                        // scrolled back to its top so the header shows on the next expand.
                        params.setScrollFlags(0);
                        scrollView.scrollTo(0,-1);

                        break;
                    }
                    // Other states leave the toolbar unchanged
                    default:
                        // Returning here skips setLayoutParams, so dragging, settling and hidden
                        // states leave the flags unchanged.
                        return;
                }
                // Scroll flags take effect only once the params are set on the view again.
                toolbarLayout.setLayoutParams(params);
            }

            @Override
            public void onSlide (View bottomSheet, float slideOffset)
            {

            }
        });
        // Only a fresh creation starts hidden; a recreated fragment leaves the sheet state as the
        // behavior restores it.
        if (savedInstanceState == null)
        {
            hideSheet();
        }

        return view;
    }


    /**
     * Requires onCreateView to have run, since bottomSheet is dereferenced first.
     */
    public void hideSheet ()
    {
        // An already hidden sheet is left alone, so repeated calls do not re-animate the app bar
        // or scroll.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN)
        {
            return;
        }

        if (getView() != null)
        {
            // The app bar is expanded and the content scrolled to the top before hiding, so the
            // sheet reopens showing its header.
            AppBarLayout appBarLayout = (AppBarLayout) getView().findViewById(R.id.app_bar_layout);
            appBarLayout.setExpanded(true, true);
            NestedScrollView scrollView = (NestedScrollView) getView().findViewById(R.id.scroll_view);
            scrollView.scrollTo(0,-1);
        }

        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Unlike hideSheet, this always sets the state, even when the sheet is already collapsed.
     */
    public void collapseSheet ()
    {
        if (getView() != null)
        {
            AppBarLayout appBarLayout = (AppBarLayout) getView().findViewById(R.id.app_bar_layout);
            appBarLayout.setExpanded(true, true);
        }

        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Stores the merchant and, when a view is given, fills every detail widget and installs the
     * click handlers; a null view only records the merchant.
     */
    public final void bindMerchant (View view, final LocationItem merchant)
    {
        final Bundle arguments = getArguments();

        if (arguments != null)
        {
            // Recording the id keeps the arguments in step with the shown merchant across
            // recreation; without arguments nothing is written.
            arguments.putSerializable("store", merchant.id);
        }

        // Set before the view check, so a later onCreateView without arguments can bind this
        // merchant.
        this.selectedMerchant = merchant;

        if (view != null)
        {
            final View locationImageContainer = view.findViewById(R.id.location_image_container);
            final ImageLoader instance = new ImageLoader();

            final View merchantBasicInfo = view.findViewById(R.id.merchant_basic_info);

            // Tapping the header expands the sheet, or collapses it when already expanded and scrolled to the top
            merchantBasicInfo.setOnClickListener((final_v) -> {
                // Not expanded means expand; expanded with content at the top means collapse;
                // expanded but scrolled down does nothing, so the tap does not fight the scroll.
                NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED)
                {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                else if (scrollView.getScrollY() <= 0)
                {
                    collapseSheet();
                }
            });

            // Two decimals with the app locale: a distance of 1.236 becomes "1.24", with a comma
            // as the separator in locales that use one.
            String distance = String.format(UiHelper.getLocale(), "%.2f", merchant.distance);

            // The accessibility text joins name, type and formatted distance into the expand
            // description string.
            merchantBasicInfo.setContentDescription(
                    String.format(UiHelper.getLocale(), ResourceResolver.instance.getTextValue(R.string.alias_locations_details_expand_description_txt), merchant.name + ", " + merchant.type.name() + ", " + String.format(UiHelper.getLocale(), ResourceResolver.instance.getTextValue(R.string.alias_locations_distance_label_txt), distance)));

            merchantBasicInfo.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_navbar_background_col));

            final TextView merchantName = view.findViewById(R.id.merchant_name_txt);
            merchantName.setText(merchant.name);

            merchantName.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_screentitlecolor_txt));
            final TextView merchantDesc = (TextView) view.findViewById(R.id.merchant_desc_txt);
            merchantDesc.setText(merchant.type.name() + ", " + String.format(UiHelper.getLocale(), ResourceResolver.instance.getTextValue(R.string.alias_locations_distance_label_txt), distance));

            merchantDesc.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_screentitlecolor_txt));
            final ImageButton shareButton = (ImageButton) view.findViewById(R.id.share_btn);

            instance.loadImage(shareButton, R.string.alias_share_btn_img);

            // Each tap builds a new share action on the current activity for this merchant.
            shareButton.setOnClickListener((event) -> {
                LocationShareAction locationShareAction = new LocationShareAction(getActivity());
                locationShareAction.share(merchant);
            });
            shareButton.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_locations_share_btn_txt));

            // Once measured, the peek height shows the header and the image
            locationImageContainer.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener()
                    {
                        @Override
                        public boolean onPreDraw ()
                        {
                            loadLocationImage(LocationDetailFragment.this);

                            // Peek height is the header plus image height, e.g. 72 px and 200 px
                            // give a 272 px peek.
                            bottomSheet.setPeekHeight(merchantBasicInfo.getMeasuredHeight() + locationImageContainer.getMeasuredHeight());

                            // The listener removes itself, so the image load and peek height run
                            // once per binding, after the first measure; returning true lets that
                            // draw proceed.
                            locationImageContainer.getViewTreeObserver().removeOnPreDrawListener(this);

                            return true;
                        }
                    });

            // Builds a maps URL from lastLocation to the merchant's coordinates; the address row
            // and the floating button share this handler.
            View.OnClickListener onMerchantDirectionsClick = (directions_v) -> {
                if (lastLocation != null)
                {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + "&daddr=" + merchant.getLatLng().latitude + "," + merchant.getLatLng().longitude)));
                }
            };
            Address2 address = merchant.address;
            view.findViewById(R.id.merchant_address_detail).setOnClickListener(onMerchantDirectionsClick);

            FloatingActionButton drivingDirectionsBtn = (FloatingActionButton) view.findViewById(R.id.driving_directions_btn);
            drivingDirectionsBtn.setBackgroundTintList(ColorStateList.valueOf(ResourceResolver.instance.getColor2(R.string.alias_history_floating_action_button_col)));

            instance.loadImage(drivingDirectionsBtn, instance.context.getString(R.string.alias_global_drivingdirectionsicon_img));

            drivingDirectionsBtn.setOnClickListener(onMerchantDirectionsClick);
            drivingDirectionsBtn.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_locations_driving_directions_btn_txt));

            ((TextView) view.findViewById(R.id.address_1_txt)).setText(address.street);
            TextView address2 = (TextView) view.findViewById(R.id.address_2_txt);
            TextView address3 = (TextView) view.findViewById(R.id.address_3_txt);
            // With no unit, line two holds city, state and zip, e.g. "Springfield, IL 62701", and
            // line three is hidden; with a unit, line two shows it and line three takes the city
            // line.
            if (address.unit == null || address.unit.isEmpty())
            {
                address2.setText(String.format(UiHelper.getLocale(), "%s, %s %s", address.city, address.state, address.zipCode));
                address3.setVisibility(View.GONE);
            }
            else
            {
                address2.setText(address.unit);
                address3.setVisibility(View.VISIBLE);
                address3.setText(String.format(UiHelper.getLocale(), "%s, %s %s", address.city, address.state, address.zipCode));
            }

            ImageButton favoriteBtn = (ImageButton) view.findViewById(R.id.favorite_btn);

            // The callback skips styling when no drawable was loaded.
            instance.loadInto(favoriteBtn, (bitmapDrawable, viewAvailable) -> {
                if (bitmapDrawable == null)
                {
                    return;
                }

                // Mutating first keeps the colour filter from reaching other users of the same
                // drawable.
                Drawable mutableFavoriteRes = bitmapDrawable.mutate();

                if (merchant.favorite)
                {
                    // The tint and the accessibility text reflect merchant.favorite as it was when
                    // this binding ran.
                    mutableFavoriteRes.setColorFilter(ResourceResolver.instance.getColor2(R.string.alias_locations_favorite_btn_active_color).intValue(), PorterDuff.Mode.SRC_ATOP);
                    viewAvailable.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_locations_unfavorite_btn_txt));
                }
                else
                {
                    // A filter colour of 0 is fully transparent, so SRC_ATOP leaves the icon's own
                    // colours.
                    mutableFavoriteRes.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                    viewAvailable.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_locations_favorite_btn_txt));
                }

                viewAvailable.setImageDrawable(mutableFavoriteRes);
            }, R.string.alias_favorite_btn_img);

            // The toggle is handed to the activity only if it implements LocationActionListener;
            // otherwise the tap does nothing.
            favoriteBtn.setOnClickListener((event) -> {
                if (getActivity() instanceof LocationActionListener)
                {
                    ((LocationActionListener) getActivity()).toggleFavorite(merchant);
                }
            });
            // Guests cannot keep favorites
            if (merchant.favoriteAllowed && !(AppState.appData.session instanceof GuestAccount)) {
                // The button shows only when the merchant allows favorites and the session is not
                // a guest account.
                favoriteBtn.setVisibility(View.VISIBLE);
            } else {
                favoriteBtn.setVisibility(View.GONE);
            }

            View divider = view.findViewById(R.id.divider);
            divider.setBackground(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));

            RecyclerView detailsList = (RecyclerView) view.findViewById(R.id.details_list);
            final LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());
            detailsList.setLayoutManager(recyclerViewLayoutManager);

            // The divider follows the layout manager's orientation and uses the shared separator
            // colour.
            DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), recyclerViewLayoutManager.getOrientation());
            decoration.setDrawable(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));
            detailsList.addItemDecoration(decoration);

            List<LocationDetail> details = merchant.details;

            // The adapter is set even for an empty list, which is then hidden below.
            detailsList.setAdapter(new ContactGroupBinder(details, getActivity()));

            if (details.isEmpty())
            {
                detailsList.setVisibility(View.GONE);
            }
            else
            {
                detailsList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Implemented by a hosting activity that wants each new BottomSheetBehavior state from this
     * fragment's sheet.
     */
    public interface SheetStateListener
    {
        void onSheetStateChanged (int newState);
    }
}

/*
 * Shows one merchant in a dialog: a header with name, text and images, an address block, favorite
 * and pay buttons, and a map pinned at the geocoded address. The merchant arrives as a serialized
 * argument from newInstance, or from saved state after recreation, and onCreateView binds each
 * section from it. The favorite button sends a request whose result returns through
 * onCallStartedExtras, which flips the merchant's closed flag, rebinds the header and buttons and
 * tells the host. The host is the parent fragment or else the activity; it must implement
 * MerchantHost, onAttach enforces this, and pay and favorite events are routed to it.
 */
package ralrovel.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.navigation.AppDialogFragment;
import app.navigation.HostActivity;
import app.requests.FavoriteRequest;
import app.resources.ResourceResolver;
import app.image.ImageLoader;
import app.ui.util.UiHelper;
import e.f.f.j.address.Address2;
import e.f.f.j.payments.Statement;

import java.io.IOException;
import java.util.List;

public final class MerchantDetailsFragment extends AppDialogFragment implements OnMapReadyCallback {

    /**
     * Key for the merchant in both the arguments bundle and the saved state; prefixing the
     * canonical class name keeps it apart from other extras in the same bundle.
     */
    public static final String EXTRA_MERCHANT =
            MerchantDetailsFragment.class.getCanonicalName() + ".EXTRA_MERCHANT";

    /**
     * Within this class it is only saved under the key "location" and read back from saved state
     * in onCreateView.
     */
    public Location location;

    /**
     * The merchant being shown; its closed flag is read as the favorite state and is flipped in
     * place after a successful favorite request, so the copy written to saved state carries the
     * toggle.
     */
    public Statement merchant;

    /**
     * Sets the favorite label from the closed flag and wires the favorite and pay handlers; it
     * runs from onCreateView and again after each successful toggle, so it must be safe to repeat
     * on the same view. A null view skips all binding.
     */
    public final void bindButtons(final View view) {
        if (view instanceof View) {
            final MaterialButton addToFavorites = view.findViewById(R.id.favorite_button);
            final View addToFavoritesOverlay = view.findViewById(R.id.overlay_favorite_button);

            addToFavorites.setText(merchant.closed
                    ? ResourceResolver.instance.getTextValue(R.string.alias_moxpaymerchantdetails_unfavorite_txt)
                    : ResourceResolver.instance.getTextValue(R.string.alias_moxpaymerchantdetails_favorite_txt)
            );

            View.OnClickListener favoriteActionHandler;

            // Only registered users may add a merchant to their favorites
            if (App.instance.appConfig.statusHolder.value.hasPayer) {
                addToFavorites.setEnabled(true);
                favoriteActionHandler = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        MerchantDetailsFragment.toggleFavorite(MerchantDetailsFragment.this);
                    }
                };
            } else {
                addToFavorites.setEnabled(false);
                // If the overlay is clicked, present a message indicating that registration is required
                favoriteActionHandler = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ((HostActivity) MerchantDetailsFragment.this.getActivity()).showShortcutSnackbar(
                                ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_registertofavorite_snackbar_txt),
                                null,
                                MerchantDetailsFragment.this.getView()
                        );
                    }
                };
            }

            // The handler goes on the overlay rather than the button, so one tap target serves
            // both the enabled case and the disabled, unregistered case.
            addToFavoritesOverlay.setOnClickListener(favoriteActionHandler);

            final MaterialButton payNow = view.findViewById(R.id.pay_now_button);
            payNow.setText(ResourceResolver.instance.getTextValue(R.string.alias_moxpaymerchantdetails_paynow_btn_txt));
            payNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Object targetParent;
                    // Pay goes to the parent fragment when it implements MerchantHost, otherwise
                    // to the activity; the dialog is dismissed only after the host has been told.
                    targetParent = MerchantDetailsFragment.this.getParentFragment() instanceof MerchantDetailsFragment.MerchantHost
                            ? MerchantDetailsFragment.this.getParentFragment()
                            : MerchantDetailsFragment.this.getActivity();

                    ((MerchantHost) targetParent).onPayMerchant(MerchantDetailsFragment.this.merchant);
                    MerchantDetailsFragment.this.dismiss();
                }
            });
        }
    }

    /**
     * Fills the header: the merchant name, the accountId field as the description, a profile image
     * loaded from the period field, and a favorite icon that is visible only while closed is true,
     * so rebinding after a toggle shows or hides it.
     */
    public final void bindHeader(final View view) {
        final ViewGroup header = view.findViewById(R.id.header);
        header.setBackgroundColor(
                ResourceResolver.instance.getColor(R.string.alias_io_form_row_background_color_txt));

        final TextView name = view.findViewById(R.id.merchant_name);
        name.setText(merchant.name);

        final TextView description = view.findViewById(R.id.merchant_description);
        description.setText(merchant.accountId);

        final ImageView image = view.findViewById(R.id.merchant_image);
        UiHelper.loadProfileImage(image, merchant.period);

        final ImageView favoriteIcon = view.findViewById(R.id.favorite_icon);
        new ImageLoader().loadImage(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img);
        favoriteIcon.setVisibility(merchant.closed ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View root = inflater.inflate(R.layout.merchant_details, container, false);
        requestNoTitle();

        // Bind
        if (savedInstanceState != null) {
            // After recreation the merchant comes from saved state, which holds the possibly
            // toggled copy, rather than from the original arguments.
            this.location = savedInstanceState.getParcelable("location");
            this.merchant = (Statement) savedInstanceState.getSerializable(
                    MerchantDetailsFragment.EXTRA_MERCHANT);
        } else {
            this.merchant = (Statement) getArguments().getSerializable(
                    MerchantDetailsFragment.EXTRA_MERCHANT);
        }

        bindHeader(root);

        // Bind address
        View addressHeader = root.findViewById(R.id.address);
        DialogHelper.applyColor(ResourceResolver.instance,
                R.string.alias_io_form_row_background_color_txt, addressHeader);

        final Address2 address = this.merchant.summary;
        // The address lines and the phone line are filled only when the merchant has a summary
        // address; otherwise this code leaves those views unset.
        if (address instanceof Address2) {
            final TextView addressDescription =
                    addressHeader.findViewById(R.id.address_description);
            DialogHelper.applyColor(ResourceResolver.instance,
                    R.string.alias_io_form_label_text_color_txt, addressDescription);
            addressDescription.setText(ResourceResolver.instance
                    .getTextValue(R.string.alias_ralrovel_merchantdetails_addresslabel_txt));

            final TextView addressLine1 = addressHeader.findViewById(R.id.address_line1);
            DialogHelper.applyColor(ResourceResolver.instance,
                    R.string.alias_io_form_value_text_color_txt, addressLine1);
            addressLine1.setText(address.street);

            final TextView addressLine2 = addressHeader.findViewById(R.id.address_line2);
            DialogHelper.applyColor(ResourceResolver.instance,
                    R.string.alias_io_form_value_text_color_txt, addressLine2);
            // For example, city Austin, state TX and zip 78701 give "Austin, TX 78701".
            addressLine2.setText(String.format("%s, %s %s", address.city, address.state,
                    address.zipCode));

            final TextView contactLine = addressHeader.findViewById(R.id.contact_line);
            // The phone number is formatted with US numbering rules before display.
            final String contactLineString =
                    PhoneNumberUtils.formatNumber(this.merchant.contactPhone, "US");
            contactLine.setText(contactLineString);
        }

        bindButtons(root);

        // Bind map
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentByTag("map");

        // The map fragment is looked up by its tag first, so after recreation the restored child
        // is reused instead of a second map being added.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();

            getChildFragmentManager().beginTransaction()
                    .add(R.id.map_content, mapFragment, "map")
                    .commit();

            // Runs the add at once, so the map fragment is attached before getMapAsync is called
            // below rather than whenever the commit is scheduled.
            getChildFragmentManager().executePendingTransactions();
        }

        mapFragment.getMapAsync(this);

        return root;
    }

    // Geocodes the address; null when there is no activity or no match.
    public final LatLng geocodeAddress(final Address2 addr) throws IOException {
        if (getActivity() == null)
            return null;

        final StringBuilder addressBuilder = new StringBuilder();
        // Builds one query string such as "1 Main St Austin, TX 78701"; up to five matches are
        // requested and only the first is used.
        addressBuilder.append(addr.street).append(" ").append(addr.city).append(", ")
                .append(addr.state).append(" ").append(addr.zipCode);

        final Geocoder locator = new Geocoder(getActivity());
        // A geocoder failure throws IOException, which onMapReady catches by hiding the map.
        final List<Address> locations = locator.getFromLocationName(addressBuilder.toString(), 5);
        if (locations == null || locations.isEmpty())
            return null;

        final Address location = locations.get(0);
        location.getLatitude();
        location.getLongitude();

        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Places a marker titled with the merchant id at the geocoded point and zooms to level 15;
        // when geocoding finds nothing or throws, the map view is hidden instead. The getView
        // checks cover a callback arriving after the view is gone.
        try {
            final LatLng location = geocodeAddress(merchant.summary);
            if (location instanceof LatLng) {
                final MarkerOptions markerOptions =
                        new MarkerOptions().position(location).title(merchant.id);
                googleMap.addMarker(markerOptions);
                final CameraUpdate updateCamera =
                        CameraUpdateFactory.newLatLngZoom(location, 15.0F);
                googleMap.moveCamera(updateCamera);
            } else {
                if (getView() != null)
                    getView().findViewById(R.id.map).setVisibility(View.GONE);
            }
        } catch (final IOException ioe) {
            if (getView() != null)
                getView().findViewById(R.id.map).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCallStartedExtras(final int requestCode, final int responseCode, final Bundle data) {
        super.onCallStartedExtras(requestCode, responseCode, data);

        notifyActivityClosed();

        // Only request code 3 is handled: response 200 means the favorite change succeeded, 201
        // shows the error text carried in the data bundle under Intent.EXTRA_TEXT, and other codes
        // do nothing.
        switch (requestCode) {
            case 3: // favorite request
                switch (responseCode) {
                    case 200:
                        // Update the statement with adjusted closed state
                        merchant.closed = !merchant.closed;

                        // Rebinding on the current view makes the button label and the header icon
                        // follow the flipped flag.
                        bindButtons(getView());
                        bindHeader(getView());

                        Object targetParent;
                        // Here the activity is also type-checked, and the notification is skipped
                        // when neither the parent fragment nor the activity implements
                        // MerchantHost.
                        targetParent = MerchantDetailsFragment.this.getParentFragment() instanceof MerchantDetailsFragment.MerchantHost
                                ? MerchantDetailsFragment.this.getParentFragment()
                                : MerchantDetailsFragment.this.getActivity() instanceof MerchantDetailsFragment.MerchantHost
                                ? MerchantDetailsFragment.this.getActivity() : null;

                        if (targetParent != null) {
                            ((MerchantHost) targetParent).onFavoriteChanged();
                        }
                        break;

                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
        }
    }

    /**
     * Serializes the merchant into the arguments, which onCreateView reads on first creation.
     */
    public static MerchantDetailsFragment newInstance(final Statement merchant) {
        final Bundle args = new Bundle();
        args.putSerializable(MerchantDetailsFragment.EXTRA_MERCHANT, merchant);
        final MerchantDetailsFragment fragment = new MerchantDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Fails at attach time when neither the parent fragment nor the activity implements
        // MerchantHost, before any pay or favorite callback needs a host.
        if (!(this.getParentFragment() instanceof MerchantDetailsFragment.MerchantHost)
                && !(this.getActivity() instanceof MerchantDetailsFragment.MerchantHost)) {
            throw new AssertionError(DialogHelper.newMessageBuilder("Host fragment or activity must implement ")
                    .append(MerchantDetailsFragment.MerchantHost.class.getName()).toString());
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both fields are saved so onCreateView can restore them; the merchant saved here includes
        // any favorite toggle made since creation.
        outState.putParcelable("location", location);
        outState.putSerializable(MerchantDetailsFragment.EXTRA_MERCHANT, merchant);
    }

    /**
     * Sends a favorite request for the fragment's current merchant through its call manager; the
     * code 3 branch of onCallStartedExtras handles the outcome.
     */
    public static void toggleFavorite(final MerchantDetailsFragment fragment) {
        final FavoriteRequest request = new FavoriteRequest(fragment.merchant);
        fragment.getCallManager().send(false, request, false);
    }

    /**
     * Host contract: onPayMerchant receives the merchant when pay is tapped, and onFavoriteChanged
     * is called after a successful favorite toggle.
     */
    public interface MerchantHost {
        void onPayMerchant(Statement merchant);

        void onFavoriteChanged();
    }

}

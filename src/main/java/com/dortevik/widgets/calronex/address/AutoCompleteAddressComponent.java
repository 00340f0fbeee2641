/*
 * Builds an address entry row as a fragment with five text fields: street, second line, city,
 * state and zip. onCreateView makes each field through bindField and turns the street field's end
 * icon into a button that opens the Places autocomplete screen under request code 1.
 * onActivityResult splits the chosen place's formatted address with addressPattern and fills the
 * fields. getValue and setValue move an Address2 into and out of the same fields. validate runs
 * any added validators first, then checks for a non-empty street and city, a two-letter capital
 * state and a five-digit zip. The field references are set only in onCreateView, so getValue,
 * setValue and validate need the view to exist first.
 */
package com.dortevik.widgets.calronex.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;

import app.navigation.BaseActivity;
import app.calronex.row.FormRow;
import app.calronex.row.RowType;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import e.f.f.j.address.Address2;
import app.core.ui.watchers.InputLayoutWatcher;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Form row that will allow data entry of an address.
 */
public final class AutoCompleteAddressComponent extends Fragment
        implements FormRow<Address2, EditText> {

    /** Simple class name, used in messages. */
    public static final String TAG = AutoCompleteAddressComponent.class.getSimpleName();
    /**
     * These colors are resolved once, when the class loads, and every row shares them: value text
     * and hints use the first, the three dividers the second and the row background the third.
     */
    public static final int valueTextColor = ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt);
    public static final int separatorColor = ResourceResolver.instance.getColor2(R.string.alias_io_form_separator_color_txt);
    public static final int rowBackgroundColor = ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt);
    /** Groups: street, city, state and zip of an address from the places API. */
    public static final Pattern addressPattern = Pattern
            .compile("(?:[^,]+, )?([^,]+), ([^,]+), ([A-Z]{2})(?:,| (\\d{5}),).*");
    /**
     * Both patterns are used with matches(), so the whole trimmed value must fit. The state must
     * be exactly two capital letters, so "ca" fails, and the zip must be exactly five digits, so
     * "1234" or "12345-6789" fails.
     */
    public static final Pattern statePattern = Pattern.compile("[A-Z]{2}");
    public static final Pattern zipPattern = Pattern.compile("\\d{5}");
    /**
     * This is the box that encloses the four listed points. It goes to the autocomplete intent
     * through setBoundsBias, so it only biases the suggestions.
     */
    public static final LatLngBounds usBounds = new LatLngBounds.Builder()
            .include(new LatLng(24.538_519, -81.769_114))
            .include(new LatLng(44.812_195, -66.945_474))
            .include(new LatLng(49.382_807, -95.153_270))
            .include(new LatLng(48.164_198, -124.730_452)).build();
    /**
     * This filter limits autocomplete results to the address type, so the result should carry the
     * street-level formatted address that addressPattern expects.
     */
    public static final AutocompleteFilter addressFilter = new AutocompleteFilter.Builder()
            .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).build();

    /**
     * Every field below is null until onCreateView assigns it.
     */
    public EditText streetField;
    public EditText extraField;
    /** The second street line (same as extraField), once the view exists. */
    public EditText street2Field;
    public EditText cityField;
    public EditText stateField;
    public EditText zipField;

    public ImageView	leftIcon;
    public Drawable    streetBackground;
    /**
     * This value comes from the "entry_type" argument, or BLANK when that is absent, and it picks
     * the active or inactive image for leftIcon.
     */
    public RowType entryType;
    /**
     * The top divider is hidden at creation, and setExtraVisible shows or hides it together with
     * the second street line.
     */
    public View topDivider;

    /**
     * validate runs these in insertion order before its own field checks.
     */
    public final List<Validator<Address2, EditText>> validators = new LinkedList<>();

    /**
     * Configures the TextInputLayout for the {@link EditText} input located at
     * the specified ID.
     * 
     * @param rootView Root view to search.
     * @param textLayoutId Input field ID to search for.
     * @param hintId Hint label token ID for the input.
     * @return Retrieved and configured EditText.
     */
    public final EditText bindField(final View rootView, final int textLayoutId, final int hintId) {
        // The id must belong to a TextInputLayout that wraps an EditText. The hint goes on the
        // wrapper, not on the EditText.
        TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(textLayoutId);
        wrapper.setHint(ResourceResolver.instance.getTextValue(hintId));
        wrapper.setHintTextAppearance(R.style.CalroNexTextStyle);
        EditText editField = wrapper.getEditText();
        editField.setTextColor(valueTextColor);
        editField.setHintTextColor(valueTextColor);
        // Each field gets its own watcher, bound to that field's own wrapper.
        editField.addTextChangedListener(new InputLayoutWatcher(wrapper));
        return editField;
    }

    @Override
    public Address2 getValue() {
        // Each call builds a new Address2 from trimmed field text, so an empty field gives an
        // empty string, not null.
        final Address2 address = new Address2();
        address.street = streetField.getText().toString().trim();
        address.unit = extraField.getText().toString().trim();
        address.city = cityField.getText().toString().trim();
        address.state = stateField.getText().toString().trim();
        address.zipCode = zipField.getText().toString().trim();
        return address;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the Place Autocomplete request
        if (requestCode != 1) {
            // Any request code other than 1 goes to the base Fragment handling.
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                final Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                if (place.isDataValid()) {
                    CharSequence attributions = place.getAttributions();
                    if (attributions != null) {
                        attributions.toString();
                    }
                    // The whole address must match. An optional leading segment is dropped, then
                    // come the street, the city and two capital letters for the state, followed by
                    // either a comma or a space, five digits and a comma. For "N, X, Y, NY 12345,
                    // Z" the leading N is dropped, giving street X, city Y, state NY and zip
                    // 12345. For "X, Y, NY, Z" group 4 is null. An address that doesn't match
                    // leaves every field unchanged.
                    final Matcher componentMatcher = addressPattern.matcher(place.getAddress()
                            .toString());
                    if (componentMatcher.matches()) {
                        final String street = componentMatcher.group(1);
                        final String city = componentMatcher.group(2);
                        final String state = componentMatcher.group(3);
                        final String zip = componentMatcher.group(4);

                        // Copy data from the pulled place
                        streetField.setText(street);
                        // The second street line is cleared because the picked place replaces the
                        // whole address.
                        extraField.setText(null);
                        cityField.setText(city);
                        stateField.setText(state);
                        // zip is null when the matched address had no five-digit code, which
                        // leaves this field empty.
                        zipField.setText(zip);
                    }
                } else {
                    String message = "invalid data for place: " + place;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
            case PlaceAutocomplete.RESULT_ERROR:
                final Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                String statusMessage = status.getStatusMessage();
                // An error result whose status reads "success", in any letter case, gets a message
                // asking for another spelling instead.
                if ("success".equalsIgnoreCase(statusMessage)) {
                    statusMessage = "The Google Places database does not recognize that address. Try an alternate spelling or name";
                }
                ((BaseActivity) getActivity()).showErrorDialog(statusMessage, false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, and the returned view becomes the fragment's
        // view.
        final View rootView = inflater.inflate(R.layout.io_form_row_address, container, false);
        rootView.setBackgroundColor(rowBackgroundColor);

        // Entry type icon
        this.entryType = ((getArguments() != null && getArguments().getSerializable("entry_type") != null) ? (RowType) getArguments().getSerializable("entry_type")
                : RowType.BLANK);
        // The icon starts out inactive. The street watcher below switches it as text appears or
        // disappears.
        this.leftIcon = (ImageView) rootView.findViewById(R.id.left_icon);
        this.entryType.applyInactiveIcon(leftIcon);

        // Set the separator colors
        for (final int dividerId : new int[] { R.id.address_horizontal_divider_top,
                R.id.address_horizontal_divider_middle, R.id.address_horizontal_divider_bottom }) {
            // All three divider ids must exist in the layout, because the findViewById result is
            // used without a null check.
            rootView.findViewById(dividerId).setBackgroundColor(separatorColor);
        }
        topDivider = rootView.findViewById(R.id.address_horizontal_divider_top);
        topDivider.setVisibility(View.GONE);

        // Get the arguments.
        final Bundle args = getArguments();
        // Setup the input fields.
        int street1Label = R.string.alias_io_form_address_street_label_txt;
        // A missing or 0 label argument keeps the default resource, so 0 can't be passed as a
        // label id. Each field below follows the same rule.
        if (args != null && args.getInt("street_1_label", 0) != 0) {
            street1Label = args.getInt("street_1_label");
        }
        this.streetField = this.bindField(rootView, R.id.address_street, street1Label);

        // Remember the street field's default background
        streetBackground = streetField.getBackground();

        int street2Label = R.string.alias_io_form_address_extra_label_txt;
        if (args != null && args.getInt("street_2_label", 0) != 0) {
            street2Label = args.getInt("street_2_label");
        }
        this.extraField = this.bindField(rootView, R.id.address_extra, street2Label);
        this.street2Field = this.extraField;
        int cityLabel = R.string.alias_io_form_address_city_label_txt;
        if (args != null && args.getInt("city_label", 0) != 0) {
            cityLabel = args.getInt("city_label");
        }
        this.cityField = this.bindField(rootView, R.id.address_city, cityLabel);
        int stateLabel = R.string.alias_io_form_address_state_label_txt;
        if (args != null && args.getInt("state_label", 0) != 0) {
            stateLabel = args.getInt("state_label");
        }
        this.stateField = this.bindField(rootView, R.id.address_state, stateLabel);
        int zipLabel = R.string.alias_io_form_address_zip_code_label_txt;
        if (args != null && args.getInt("zip_label", 0) != 0) {
            zipLabel = args.getInt("zip_label");
        }
        this.zipField = this.bindField(rootView, R.id.address_zip, zipLabel);

        // Get the view that will be the button
        TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.address_street);
        wrapper.setEndIconVisible(true);
        wrapper.setEndIconDrawable(R.drawable.address_assistance);
        wrapper.setEndIconTintList(ColorStateList.valueOf(getResources().getColor(
                R.color.global_tintcolor_txt)));
        // The current street text seeds the autocomplete query, so a partial entry narrows the
        // first suggestions.
        wrapper.setEndIconOnClickListener(view -> {
            final String query = this.streetField.getText().toString();
            try {
                final Intent intent =
                        new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                                .setFilter(addressFilter).setInitialQuery(query)
                                .setBoundsBias(usBounds).build(AutoCompleteAddressComponent.this.getActivity());
                // The intent is started from the fragment so the result comes back to this
                // fragment's onActivityResult with code 1.
                AutoCompleteAddressComponent.this.startActivityForResult(intent, 1);
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {
                    ((BaseActivity) getActivity()).showErrorDialog(e.toString(), false);
        }
        });

        // Add a watcher to change the entry type icon.
        this.streetField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(final Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                            final int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before,
                            final int count) {
                        // Only the street field's emptiness drives the icon; the other fields
                        // don't change it.
                        if (s.length() == 0) {
                            entryType.applyInactiveIcon(leftIcon);
                        } else {
                            entryType.applyActiveIcon(leftIcon);
                        }
                    }
                });
        this.zipField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(final Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                            final int after) {
                        // Before each change to its text, including changes from setText, the zip
                        // field's filters are replaced with a five-character length limit.
                        zipField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
                    }
                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before,
                            final int count) {
                    }
                });
        return rootView;
    }

    @Override
    public boolean validate() {
        final boolean isValid;
        final Address2 value = this.getValue();
        boolean result = true;

        for (Validator<Address2, EditText> validator : validators) {
            // Once a validator fails, result stays false. A failure that also blocks returns false
            // at once, before the field checks below run or set their errors.
            result = !validator.isInvalid(value) && result;
            if (validator.isInvalid(value) && validator.isBlocking()) {
                return false;
            }
        }

        // The built-in checks all run even after one fails, so every bad field shows its error in
        // one pass.
        if (TextUtils.isEmpty(value.street)) {
            UiHelper
                    .setErrorFromResource(this.streetField,
                            R.string.alias_io_form_address_street_error_message_txt);
            result = false;
        }

        if (TextUtils.isEmpty(value.city)) {
            UiHelper.setErrorFromResource(this.cityField,
                    R.string.alias_io_form_address_city_error_message_txt);
            result = false;
        }

        if (value.state == null || !statePattern.matcher(value.state).matches()) {
            UiHelper
                    .setErrorFromResource(this.stateField,
                            R.string.alias_io_form_address_state_error_message_txt);
            result = false;
        }

        if (value.zipCode == null || !zipPattern.matcher(value.zipCode).matches()) {
            UiHelper.setErrorFromResource(this.zipField,
                    R.string.alias_io_form_address_zip_code_error_message_txt);
            result = false;
        }

        isValid = result;
        return isValid;
    }

    @Override
    public void setValue(Address2 value) {
        // Like getValue, this needs the fields made in onCreateView, and value must be non-null.
        this.streetField.setText(value.street);
        this.extraField.setText(value.unit);
        this.cityField.setText(value.city);
        this.stateField.setText(value.state);
        this.zipField.setText(value.zipCode);
    }

    /**
     * Creates a new instance of the address row component with the supplied
     * RowType.
     * <p/>
     * {@link RowType} values dictate the relevant image assets used.
     * 
     * @param entryType Entry type of the row.
     * @return the newly created instance of AutoCompleteAddressComponent
     */
    public static AutoCompleteAddressComponent newInstance(RowType entryType) {
        // The entry type is kept in the arguments, and onCreateView reads it back from there.
        Bundle args = new Bundle();
        args.putSerializable("entry_type", entryType);
        AutoCompleteAddressComponent component = new AutoCompleteAddressComponent();
        component.setArguments(args);
        return component;
    }

    @Override
    public boolean isShown2() {
        // This returns false before the view exists.
        return getView() != null && getView().isShown();
    }

    @Override
    public void setVisibility2(int visibility) {
        // A call made before the view exists is dropped, not remembered.
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    public void setExtraVisible(final boolean visible) {
        int visibility = (visible) ? View.VISIBLE : View.GONE;
        // getView() must be non-null here. expandComponent checks for that, but direct callers
        // must ensure it themselves.
        TextInputLayout wrapper = (TextInputLayout) getView().findViewById(R.id.address_extra);
        wrapper.setVisibility(visibility);
        this.topDivider.setVisibility(visibility);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // The check runs on attach because onActivityResult and the end-icon handler cast
        // getActivity() to BaseActivity to call showErrorDialog.
        if (!(context instanceof BaseActivity)) {
            throw new IllegalArgumentException(TAG + " can only be attached to an instance of a "
                    + BaseActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object and its fields when the activity is
        // recreated.
        setRetainInstance(true);

        if (null != savedInstanceState) {
            // After a restore, any activity still open under request code 1, the autocomplete
            // screen, is finished.
            getActivity().finishActivity(1);
        }
    }


    /** Shows or hides the whole address row (same as setVisibility2). */
    public void setVisibility(int visibility) {
        setVisibility2(visibility);
    }

    /** Expanded shows the second street line; collapsed hides it (once the view exists). */
    public void expandComponent(boolean expanded) {
        if (getView() != null) {
            setExtraVisible(expanded);
        }
    }
}

// Stand-in for Google Places compat PlaceAutocomplete: starts a place picker and reads its result.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

/**
 * The picker is any activity that handles ACTION_AUTOCOMPLETE; it answers with the chosen
 * address in EXTRA_ADDRESS, or with RESULT_ERROR and a status in EXTRA_STATUS_CODE and
 * EXTRA_STATUS_MESSAGE.
 */
public final class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.compat.AUTOCOMPLETE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_QUERY = "initial_query";
    public static final String EXTRA_TYPE_FILTER = "type_filter";
    public static final String EXTRA_BOUNDS = "bounds";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_ATTRIBUTIONS = "attributions";
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent == null ? null : intent.getCharSequenceExtra(EXTRA_ADDRESS),
                intent == null ? null : intent.getCharSequenceExtra(EXTRA_ATTRIBUTIONS));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent == null ? 13 : intent.getIntExtra(EXTRA_STATUS_CODE, 13),
                intent == null ? null : intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static final class IntentBuilder {

        private final Intent intent = new Intent(ACTION_AUTOCOMPLETE);

        public IntentBuilder(int mode) {
            intent.putExtra(EXTRA_MODE, mode);
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            intent.putExtra(EXTRA_TYPE_FILTER, filter == null ? AutocompleteFilter.TYPE_FILTER_NONE : filter.typeFilter);
            return this;
        }

        public IntentBuilder setInitialQuery(String query) {
            intent.putExtra(EXTRA_QUERY, query);
            return this;
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            intent.putExtra(EXTRA_BOUNDS, bounds);
            return this;
        }

        /**
         * @throws GooglePlayServicesNotAvailableException when no picker is installed
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // This stub succeeds only when some installed activity handles ACTION_AUTOCOMPLETE,
            // and it never throws the repairable exception. The library's builder instead targets
            // its own bundled picker screen.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
            }
            return new Intent(intent);
        }
    }
}

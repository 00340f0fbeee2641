/*
 * Holds a location search request: immutable text, type and weakly held listener, plus freshText
 * and locationText flags that the filter changes between passes. toString encodes it as URI query
 * parameters that LocationSearchFilter.performFiltering parses back, and the builder marks the
 * query fresh whenever the text changes.
 */
package app.locator.search;

import android.net.Uri;
import android.widget.Filter;

import api.model.location.LocationItem;

import java.lang.ref.WeakReference;

/**
 * Request for location with search options
 */
public final class SearchQuery {
    public final String text;
    public final LocationItem.LocationType locationType;
    public final WeakReference<Filter.FilterListener> listener;
    public boolean freshText;
    public boolean locationText;

    /**
     * Substitutes an empty weak reference so listener is never null.
     */
    private SearchQuery(SearchQueryBuilder builder) {
        this.text = builder.text;
        this.locationType = builder.locationType;
        this.listener = builder.listener != null ? builder.listener : new WeakReference<Filter.FilterListener>(null);
        this.freshText = builder.freshText;
        this.locationText = builder.locationText;
    }

    /**
     * A query built this way always starts fresh, with locationText false.
     */
    public SearchQuery(String text, LocationItem.LocationType locationType, Filter.FilterListener listener) {
        this.text = text;
        this.locationType = locationType;
        this.listener = new WeakReference<>(listener);
        this.freshText = true;
    }

    /**
     * setText on the new builder sees changed text and resets the flags, so setFreshText and
     * setLocationText must come after it to restore the copied values.
     */
    public SearchQueryBuilder toBuilder(){
        return new SearchQueryBuilder().setText(this.text)
                .setFreshText(this.freshText)
                .setLocationText(this.locationText)
                .setLocationType(this.locationType)
                .setListener(this.listener.get());

    }

    @Override
    public String toString() {
        // Null text or type is omitted and later reads back as null; both flags are always
        // written.
        Uri.Builder uriBuilder = new Uri.Builder();

        if (this.text != null) {
            uriBuilder.appendQueryParameter("RAW_TEXT", this.text);
        }
        if (this.locationType != null) {
            uriBuilder.appendQueryParameter("LOCATION_TYPE", this.locationType.name());
        }

        uriBuilder.appendQueryParameter("FRESH_TEXT", String.valueOf(this.freshText));
        uriBuilder.appendQueryParameter("LOCATION_TEXT", String.valueOf(this.locationText));
        return uriBuilder.build().toString();
    }

    public static final class SearchQueryBuilder {
        public String text;
        public LocationItem.LocationType locationType;
        public WeakReference<Filter.FilterListener> listener;
        public boolean freshText;
        public boolean locationText;

        public SearchQueryBuilder() {
        }

        public SearchQueryBuilder setListener(Filter.FilterListener listener){
            this.listener = new WeakReference<>(listener);
            return this;
        }

        /**
         * Only non-null text that differs from the current text marks the query fresh and clears
         * locationText.
         */
        public SearchQueryBuilder setText(String searchText) {
            if (searchText != null && !searchText.equals(this.text)){
                this.freshText = true;
                this.locationText = false;
            }
            this.text = searchText;
            return this;
        }

        public SearchQueryBuilder setFreshText(boolean freshText) {
            this.freshText = freshText;
            return this;
        }

        public SearchQueryBuilder setLocationText(boolean byLocation) {
            this.locationText = byLocation;
            return this;
        }

        public SearchQueryBuilder setLocationType(LocationItem.LocationType type){
            this.locationType = type;
            return this;
        }

        public SearchQuery build() {
            return new SearchQuery(this);
        }
    }
}

// Stand-in for Google Places compat AutocompleteFilter: the type filter of an autocomplete request.
package com.google.android.libraries.places.compat;

/**
 * This stub does only the type filter; the library's Builder also has setCountry.
 */
public final class AutocompleteFilter {

    public static final int TYPE_FILTER_NONE = 0;
    public static final int TYPE_FILTER_ADDRESS = 2;

    /**
     * Code reads this field directly here; the library offers getTypeFilter() instead.
     */
    public final int typeFilter;

    AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static final class Builder {

        private int typeFilter = TYPE_FILTER_NONE;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}

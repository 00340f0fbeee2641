// Stand-in for Google Places compat Place: the address a place picker returned.
package com.google.android.libraries.places.compat;

public final class Place {

    /**
     * This stub holds only an address and attributions; the library's Place also has a name, id
     * and location.
     */
    private final CharSequence address;
    private final CharSequence attributions;

    public Place(CharSequence address, CharSequence attributions) {
        this.address = address;
        this.attributions = attributions;
    }

    public boolean isDataValid() {
        return address != null && address.length() > 0;
    }

    public CharSequence getAddress() {
        return address;
    }

    public CharSequence getAttributions() {
        return attributions;
    }

    @Override
    public String toString() {
        return "Place{address=" + address + "}";
    }
}

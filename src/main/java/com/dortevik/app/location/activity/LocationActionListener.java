package com.dortevik.app.location.activity;

import api.model.location.LocationItem;

/**
 * Implemented by the screen that hosts the location list and the detail sheet. A tap on a row or
 * marker selects the location; the favorite button and menu item toggle it as a favorite.
 */
public interface LocationActionListener {

    /** Shows the details of the location. */
    void onLocationSelected(LocationItem location);

    /** A tap on a list row; selects the location. */
    default void onLocationClicked(LocationItem location) {
        onLocationSelected(location);
    }

    /** The favorite menu item of a list row: adds the location to the favorites or removes it. */
    void onFavoriteClicked(LocationItem location);

    /** The favorite button of the detail sheet; same as {@link #onFavoriteClicked}. */
    default void toggleFavorite(LocationItem location) {
        onFavoriteClicked(location);
    }
}

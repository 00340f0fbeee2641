package com.dortevik.platform.feature.marketing;

import java.util.ArrayList;
import java.util.List;

import app.data.feature.FeatureGroup;
import app.resources.MarketingManager;

/**
 * Selects the marketing items of a placement from the loaded campaigns.
 */
public class MarketingContent {

    public final MarketingManager marketingManager;

    /** The same object, under the name the login screen uses. */
    public final MarketingContent featureStore = this;

    public MarketingContent(MarketingManager marketingManager) {
        this.marketingManager = marketingManager;
    }

    /**
     * The enabled items of the placement; with checkReadable only those not yet viewed or hidden.
     */
    public List<FeatureGroup> getItems(FeatureGroup.Placement placement, boolean checkReadable) {
        final List<FeatureGroup> items = new ArrayList<>();
        for (FeatureGroup item : marketingManager.allMessages()) {
            normalize(item);
            if (item.placement == placement && item.enabled
                && !(checkReadable && (item.viewed || item.doNotShowAgain))) {
                items.add(item);
            }
        }
        return items;
    }

    /** The items of the placement named like the type (BANNER). */
    public List<FeatureGroup> getFeatureGroups(FeatureGroup.Type type, boolean checkReadable) {
        return getItems(FeatureGroup.Placement.valueOf(type.name()), checkReadable);
    }

    /** Fills the image and link names from the campaign file fields where they are unset. */
    public static void normalize(FeatureGroup item) {
        if (item.imageName == null) item.imageName = item.filenameLink;
        if (item.image == null) item.image = item.imageName;
        if (item.link == null) item.link = item.filenameUrl;
    }
}

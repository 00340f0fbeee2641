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

    public MarketingContent(MarketingManager marketingManager) {
        this.marketingManager = marketingManager;
    }

    /**
     * The enabled items of the placement; with checkReadable only those not yet viewed or hidden.
     */
    public List<FeatureGroup> getItems(FeatureGroup.Placement placement, boolean checkReadable) {
        final List<FeatureGroup> items = new ArrayList<>();
        for (FeatureGroup item : marketingManager.allMessages()) {
            if (item.placement == placement && item.enabled
                && !(checkReadable && (item.viewed || item.doNotShowAgain))) {
                items.add(item);
            }
        }
        return items;
    }
}

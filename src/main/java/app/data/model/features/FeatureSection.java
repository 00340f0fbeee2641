package app.data.model.features;

import java.util.ArrayList;
import java.util.List;

import app.data.feature.FeatureGroup;

/**
 * A titled group of marketing items.
 */
public class FeatureSection {

    public String title;
    public final List<FeatureGroup> groups = new ArrayList<>();
}

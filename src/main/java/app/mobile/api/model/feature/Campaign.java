package app.mobile.api.model.feature;

import app.data.feature.FeatureGroup;

import java.io.Serializable;
import java.util.List;

/**
 * A marketing campaign and its messages.
 */
public class Campaign implements Serializable {

    public List<FeatureGroup> messages;
}

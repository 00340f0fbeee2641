package app.mobile.api.model.feature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The campaigns of the last marketing reply.
 */
public class CampaignContainer implements Serializable {

    public List<Campaign> campaigns = new ArrayList<>();
}

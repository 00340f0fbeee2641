package app.core.data.model.dashboard;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * A web widget of the smart dashboard: the page to show, its aspect ratio and the parameters
 * posted to it.
 */
public class DashboardWidget {

    public String widgetUrl;
    /** Width to height, for example "16:9". */
    public String aspectRatio;
    public List<Pair<String, Object>> parameters = new ArrayList<>();
}

package app.core.data.model.dashboard;

import java.util.HashMap;
import java.util.Map;

/**
 * The smart dashboard sections by position.
 */
public class WidgetMap {

    public Map<String, DashboardSection> sections = new HashMap<>();
}

package app.core.data.model.dashboard;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the smart dashboard with its widgets.
 */
public class DashboardSection {

    public String name;
    public String position;
    public List<DashboardWidget> widgets = new ArrayList<>();
}

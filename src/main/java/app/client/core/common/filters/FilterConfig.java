package app.client.core.common.filters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the form filter dialog offers: the statuses to choose from and whether the name, email and
 * phone rows are shown.
 */
public class FilterConfig implements Serializable {
	public List<String> statuses = new ArrayList<>();
	public boolean contactFiltersEnabled;
}

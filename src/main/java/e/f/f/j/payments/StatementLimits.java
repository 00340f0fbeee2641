/*
 * Paging and filter settings for a statement list: 20 items per page from offset 0, with every
 * filter null until set.
 */
package e.f.f.j.payments;

import app.core.data.model.filter.AmountRange;
import app.core.data.model.filter.DateFilter;
import app.core.data.model.filter.FilterValue;

import java.io.Serializable;

public class StatementLimits implements Serializable {
    public int pageSize = 20, offset = 0;
    public DateFilter date;
    public FilterValue name, status, email, phone;
    public AmountRange amount;
}

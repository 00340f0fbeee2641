package e.f.f.j.payments;

import app.bank.client.model.filter.AmountRange;
import app.bank.client.model.filter.DateFilter;
import app.bank.client.model.filter.FilterValue;

import java.io.Serializable;

public class StatementLimits implements Serializable {
    /**
     * Paging defaults to 20 items from offset 0; all filters start null.
     */
    public int pageSize = 20, pageOffset = 0;
    public DateFilter dateFilter;
    public FilterValue categoryFilter, statusFilter, typeFilter, accountFilter;
    public AmountRange amountRange;
}

package app.core.data.model.filter;

import e.f.f.j.payments.StatementLimits;

/**
 * The values chosen in the form filter dialog; they are the query of a payments list.
 */
public class FilterCriteria extends StatementLimits {
}

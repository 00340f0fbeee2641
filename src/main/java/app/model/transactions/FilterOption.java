package app.model.transactions;

import app.model.options.AccountFilterOption;

/**
 * A filter option of an account, as the account screen reads it.
 */
public class FilterOption extends AccountFilterOption {

	public FilterOption(String id, String label) {
		super(id, label);
	}
}

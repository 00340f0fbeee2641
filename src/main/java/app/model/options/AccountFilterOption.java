package app.model.options;

import java.io.Serializable;

/**
 * A transaction type an account's history can be filtered by.
 */
public class AccountFilterOption implements Serializable {
	public String id;
	public String label;

	public AccountFilterOption() {
	}

	public AccountFilterOption(String id, String label) {
		this.id = id;
		this.label = label;
	}
}

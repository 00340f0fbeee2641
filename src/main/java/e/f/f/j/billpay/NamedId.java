package e.f.f.j.billpay;

import app.bank.client.model.identity.AccountId;

/**
 * An identifier paired with a display label
 */
public class NamedId implements Named {
	public final AccountId identifier;
	public final String label;
	
	/**
	 * Copies the builder's fields now, so later changes to the builder do not affect this object.
	 */
	public NamedId(NamedIdBuilder idBuilder) {
		this.identifier = idBuilder.identifier;
		this.label = idBuilder.label;
	}
	
	@Override
	public final AccountId getId() {
		return identifier;
	}
	
	@Override
	public final String getName() {
		return label;
	}
	
	@Override
	public String toString() {
		// Shows the label; null when the builder had none.
		return label;
	}
	
	/**
	 * A builder form class for NamedId
	 */
	public static class NamedIdBuilder {
		public AccountId identifier;
		public String label;
	}
}

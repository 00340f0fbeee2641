/*
 * Contract for identifiable objects that also expose a display name. NamedImpl returns its two
 * public fields as they are.
 */
package e.f.f.j.billpay;

import app.bank.client.model.identity.AccountId;

/**
 * A contract for objects with user-facing names
 */
public interface Named extends Identifiable {
	String getName();
	
	class NamedImpl implements Named {
		public AccountId identifier;
		public String label;
		
		@Override public final AccountId getId() {
			return identifier;
		}
		
		@Override public final String getName() {
			return label;
		}
	}
}

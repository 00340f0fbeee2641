package e.f.f.j.billpay;

import app.bank.client.model.identity.AccountId;

import java.io.Serializable;

/**
 * A data holder for billpay end condition specific information
 * 
 * Termination types are None (until canceled), Number (a total number of transfers),
 * and End Date (until a specific end date)
 */
public class NavigationPolicy implements Serializable {
	/**
	 * An enum for the various available billpay recurrence termination types
	 */
	public enum TerminationType implements Named {
		/**
		 * Ids map to the server's termination codes; matching is by AccountId.
		 */
		NONE(new AccountId("UntilCanceled")),
		NUMBER(new AccountId("UntilTotalTransfersMade")),
		END_DATE(new AccountId("UntilButNotAfterDate"));
		
		public final AccountId identifier;
		/**
		 * Not set here, so getName and toString return null until assigned; enum constants are
		 * shared, so one assignment changes it everywhere.
		 */
		public String label;
		
		TerminationType(AccountId identifier) {
			this.identifier = identifier;
		}
		
		@Override
		public AccountId getId() {
			return identifier;
		}
		
		@Override
		public String getName() {
			return label;
		}
		
		@Override
		public String toString() {
			return label;
		}
	}
	
	public final TerminationType type;
	/**
	 * As built by BillPayment: an Integer for NUMBER, a Date for END_DATE, null for NONE or when
	 * unknown.
	 */
	public final Object value;
	
	public NavigationPolicy(TerminationType type, Object value) {
		this.type = type;
		this.value = value;
	}
}

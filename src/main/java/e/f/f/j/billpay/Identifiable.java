package e.f.f.j.billpay;

import app.bank.client.model.identity.AccountId;

import java.io.Serializable;

/**
 * A contract for objects with identifiers
 */
public interface Identifiable extends Serializable {
	/**
	 * Extends Serializable, so every implementer must be serializable too.
	 */
	AccountId getId();
}

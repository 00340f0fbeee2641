/*
 * Account summary built from a name and an AccountId, exposing the id's value as the account
 * number. Both balances throw UnsupportedOperationException, and the internal id and branch code
 * are null, so callers can rely only on the name and number.
 */
package app.model.transaction;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.account.AccountSummary;

import java.math.BigDecimal;

public final class AccountAdapter implements AccountSummary {

	public final String name;
	public final AccountId accountId;

	public AccountAdapter(String name, AccountId accountId) {
		this.name = name;
		this.accountId = accountId;
	}

	@Override
	public BigDecimal getPrimaryBalance() {
		throw new UnsupportedOperationException();
	}

	@Override
	public BigDecimal getSecondaryBalance() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getInternalId() {
		return null;
	}

	@Override
	public String getAccountNumber() {
		// accountId must be non-null, since its value is read directly.
		return accountId.value;
	}

	@Override
	public String getBranchCode() {
		return null;
	}

}

/*
 * Account summary that carries only a number, exposed as the internal id; a null number becomes an
 * empty string. Both balances and the account number throw UnsupportedOperationException, the name
 * is empty and the branch code is null.
 */
package app.model.bill;

import e.f.f.j.account.AccountSummary;

import java.math.BigDecimal;

public final class NumberOnlyAccount implements AccountSummary {

	public final String number;

	public NumberOnlyAccount(String number) {
		this.number = number == null ? "" : number;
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
		return "";
	}

	@Override
	public String getInternalId() {
		return number;
	}

	@Override
	public String getAccountNumber() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getBranchCode() {
		return null;
	}

}

/*
 * Account summary built from one account JSON object. Every field is read with getString, so a
 * missing key throws JSONException.
 */
package e.f.f.j.bills;

import e.f.f.j.account.AccountSummary;
import app.core.util.format.MoneyParser;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements AccountSummary {
	public final String accountNumber;
	public final String accountIdFormatted;
	public final String nickname;
	public final BigDecimal balance;
	
	public Account(JSONObject accountJSON) throws JSONException {
		// The balance comes from the calculation-ready string field, parsed by MoneyParser.
		this.balance = MoneyParser.parse(accountJSON.getString("availablebalance4calculation"));
		this.nickname = accountJSON.getString("nickname");
		this.accountNumber = accountJSON.getString("accountnumber");
		this.accountIdFormatted = accountJSON.getString("accountIDFormatted");
	}
	
	@Override
	public String getName() {
		return nickname;
	}
	
	@Override
	public String getAccountNumber() {
		return accountNumber;
	}
	
	@Override
	public String getInternalId() {
		return accountIdFormatted;
	}
	
	@Override
	public BigDecimal getPrimaryBalance() {
		return balance;
	}
	
	@Override
	public String getBranchCode() {
		// Accounts here carry no branch code.
		return null;
	}
	
	@Override
	public BigDecimal getSecondaryBalance() {
		// There is no secondary balance, so every call throws.
		throw new UnsupportedOperationException();
	}
}

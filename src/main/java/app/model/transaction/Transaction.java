/*
 * Serializable transaction record with id, date, amount, description, category, account,
 * reference, type, status and memo.
 */
package app.model.transaction;

import e.f.f.j.account.AccountSummary;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Transaction implements Serializable {

	public String id;
	public Date date;
	public BigDecimal amount;
	public String description;
	public String category;
	public AccountSummary account;
	public String reference;
	public String type;
	public String status;

	public String memo;

}

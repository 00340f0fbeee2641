package core.app.data.model.account;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import e.f.f.j.account.AccountSummary;

/**
 * An account a business tax payment can be funded from (the offset account): one of the user's
 * accounts, shown and sent as that account.
 */
public class FundingAccount implements AccountSummary {

    private static final long serialVersionUID = 1L;

    public final AccountSummary account;

    public FundingAccount(AccountSummary account) {
        this.account = account;
    }

    /** Each of the accounts as a funding account. */
    public static List<FundingAccount> of(List<? extends AccountSummary> accounts) {
        List<FundingAccount> result = new ArrayList<>();
        if (accounts != null) {
            for (AccountSummary account : accounts) {
                result.add(new FundingAccount(account));
            }
        }
        return result;
    }

    @Override
    public String getAccountNumber() {
        return account.getAccountNumber();
    }

    @Override
    public String getName() {
        return account.getName();
    }

    @Override
    public String getInternalId() {
        return account.getInternalId();
    }

    @Override
    public BigDecimal getPrimaryBalance() {
        return account.getPrimaryBalance();
    }

    @Override
    public BigDecimal getSecondaryBalance() {
        return account.getSecondaryBalance();
    }

    @Override
    public String getBranchCode() {
        return account.getBranchCode();
    }

    @Override
    public String toString() {
        return account.toString();
    }
}

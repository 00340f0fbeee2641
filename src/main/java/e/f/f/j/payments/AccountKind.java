/*
 * Fixed list of account kinds usable wherever a Named is expected. Each constant's label doubles
 * as its id; for example, PERSONAL_SAVINGS has id AccountId("Personal Savings") and name "Personal
 * Savings".
 */
package e.f.f.j.payments;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;

public enum AccountKind implements Named {
    PERSONAL_CHECKING("Personal Checking"), PERSONAL_SAVINGS("Personal Savings"),
    BUSINESS_CHECKING("Business Checking"), BUSINESS_SAVINGS("Business Savings");

    public AccountId id;
    public String label;

    private AccountKind(String label) {
        this.id = new AccountId(label);
        this.label = label;
    }

    @Override
    public AccountId getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.label;
    }
}

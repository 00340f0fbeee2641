/*
 * A fixed funding source whose name and id are both the constant "Federal", exposed through Named.
 */
package payments.model;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;

public final class FederalFundingSource implements Named {
    /**
     * Made once per instance, so getId hands back this same object on every call.
     */
    public final AccountId id = new AccountId("Federal");

    @Override
    public String getName() {
        return "Federal";
    }

    @Override
    public AccountId getId() {
        return id;
    }
}

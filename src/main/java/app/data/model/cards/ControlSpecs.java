package app.data.model.cards;

import java.io.Serializable;

import app.bank.client.model.identity.AccountId;

/**
 * The card control specs as the server describes them, before they become Controls.
 */
public final class ControlSpecs {

    private ControlSpecs() {
    }

    /** One control: its title, the analytics event logged on change and its id. */
    public abstract static class ControlSpec implements Serializable {
        public String title;
        public int eventCode;
        public AccountId id;
    }
}

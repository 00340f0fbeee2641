package app.core.data.model.external;

import java.io.Serializable;

/**
 * An account at another bank, named by its number, routing number and type.
 */
public class ExternalAccount implements Serializable {

    public String accountNumber;
    public String routingNumber;
    public String accountType;
}

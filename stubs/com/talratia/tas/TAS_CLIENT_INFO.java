// Stand-in for the Talratia TAS risk SDK: the client credentials given at initialisation.
package com.talratia.tas;

public class TAS_CLIENT_INFO {

    String vendorId;
    String clientId;
    String comment;
    String clientKey;

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }
}

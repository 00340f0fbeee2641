// Stand-in for the bank's servers: single sign-on to partner pages (a2a_sso, billpaysso, fullp2psso, newaccountsso, automated_savings, billpay_payees_sso, account_reconciliation_positive_pay_sso).
package bank;

import com.google.gson.JsonObject;

import java.util.UUID;

public final class SsoServices {
    private SsoServices() {
    }

    /** A one-time token the bank issued for a partner page. */
    public static final class Token {
        public final String value;
        public final String uid;
        public final String service;

        Token(String value, String uid, String service) {
            this.value = value;
            this.uid = uid;
            this.service = service;
        }
    }

    static void register(BankServer server) {
        for (String service : new String[]{"a2a_sso", "billpaysso", "fullp2psso", "newaccountsso", "automated_savings",
                "billpay_payees_sso", "account_reconciliation_positive_pay_sso"}) {
            server.register(service, true, SsoServices::signOn);
        }
    }

    /**
     * The partner page of the service as seeded (url, method GET/POST/EXTERNAL), with a token issued for the user: in
     * the headers of a GET, in the params of a POST, in the query of an EXTERNAL page. message: {url, method, params,
     * headers, format, account_refresh, transaction_refresh}; a partner the bank has not set up is refused.
     */
    static Reply signOn(Call call) {
        JsonObject partner = call.bank.ssoPartners.has(call.service) ? call.bank.ssoPartners.getAsJsonObject(call.service) : null;
        if (partner == null) {
            return Reply.fail("This service is not available at this time.");
        }
        Token token = new Token(UUID.randomUUID().toString(), call.session.uid, call.service);
        call.bank.ssoTokens.put(token.value, token);
        String method = partner.get("method").getAsString();
        String url = partner.get("url").getAsString();
        JsonObject params = new JsonObject();
        JsonObject headers = new JsonObject();
        if ("GET".equals(method)) {
            headers.addProperty("X-SSO-Token", token.value);
        } else if ("EXTERNAL".equals(method)) {
            url += "?token=" + token.value;
        } else {
            params.addProperty("token", token.value);
            params.addProperty("customer_number", call.user().customerNumber);
        }
        JsonObject m = new JsonObject();
        m.addProperty("url", url);
        m.addProperty("method", method);
        m.add("params", params);
        m.add("headers", headers);
        m.addProperty("format", "html");
        m.addProperty("account_refresh", false);
        m.addProperty("transaction_refresh", false);
        return Reply.ok(m);
    }
}

// Stand-in for the bank's servers: the screens the bank describes (newaccts, featurescreen, checkwithdrawal, checkstatus), answered with a message or a document.
package bank;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

final class FeatureServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    private FeatureServices() {
    }

    static void register(BankServer server) {
        server.register("newaccts", true, FeatureServices::newAccounts);
        server.register("featurescreen", true, FeatureServices::featureScreen);
        server.register("checkwithdrawal", true, FeatureServices::checkWithdrawal);
        server.register("checkstatus", true, FeatureServices::checkStatus);
    }

    /** message: the seeded products the user can open online, less those the user already holds. */
    static Reply newAccounts(Call call) {
        List<String> held = new ArrayList<>();
        for (Account a : call.bank.accountsOf(call.user())) {
            held.add(a.nickname);
        }
        List<String> open = new ArrayList<>();
        for (JsonElement product : call.bank.newAccountProducts) {
            if (!held.contains(product.getAsString())) {
                open.add(product.getAsString());
            }
        }
        return Reply.ok(open.isEmpty() ? "You hold every account we offer online."
                : "You can open these accounts online: " + String.join(", ", open) + ".");
    }

    /**
     * feature_code: personnelinfo answers the user's profile as a message; directdeposit a direct deposit form for the
     * user's first checking account as a PDF document (message {document, mime_type}).
     */
    static Reply featureScreen(Call call) {
        User user = call.user();
        String code = call.require("feature_code");
        if (code.equals("personnelinfo")) {
            return Reply.ok(user.firstName + " " + user.lastName + ", " + user.email + ", customer number " + user.customerNumber);
        }
        if (code.equals("directdeposit")) {
            Account checking = null;
            for (Account a : call.bank.accountsOf(user)) {
                if (checking == null && "Checking".equals(a.subtype)) {
                    checking = a;
                }
            }
            if (checking == null) {
                return Reply.fail("You have no checking account for direct deposit.");
            }
            List<String> lines = new ArrayList<>();
            lines.add("First United Bank - Direct Deposit Authorization");
            lines.add("Account holder " + user.firstName + " " + user.lastName);
            lines.add("Routing number " + call.bank.routingNumber);
            lines.add("Account number " + checking.number + " (" + checking.nickname + ")");
            JsonObject m = new JsonObject();
            m.addProperty("document", Base64.getEncoder().encodeToString(StatementServices.pdf(lines)));
            m.addProperty("mime_type", "application/pdf");
            return Reply.ok(m);
        }
        if (code.equals("checkorder")) {
            return EformServices.checkOrder(call);
        }
        return Reply.fail("This feature is not available.");
    }

    /** message: the accounts a check withdrawal can be drawn on (deposit accounts with money available), with their available balance. */
    static Reply checkWithdrawal(Call call) {
        List<String> from = new ArrayList<>();
        for (Account a : call.bank.accountsOf(call.user())) {
            if ("deposit".equals(a.category) && !a.hidden && a.available().signum() > 0) {
                from.add(a.nickname + " " + a.idFormatted + " (" + Account.display(a.available()) + " available)");
            }
        }
        if (from.isEmpty()) {
            return Reply.fail("You have no account with money available for a check withdrawal.");
        }
        return Reply.ok("A check withdrawal can be drawn on " + String.join(", ", from) + ".");
    }

    /** message: the user's checks that have been paid, newest first. */
    static Reply checkStatus(Call call) {
        List<String> paid = new ArrayList<>();
        for (Account a : call.bank.accountsOf(call.user())) {
            for (Txn t : a.transactions) {
                if (t.checkNumber != null) {
                    paid.add("Check " + t.checkNumber + " for " + Account.display(t.amount.negate())
                            + (t.pending ? " is pending" : " was paid on " + DAY.format(t.date)));
                }
            }
        }
        return Reply.ok(paid.isEmpty() ? "None of your checks has been paid yet." : String.join(". ", paid) + ".");
    }
}

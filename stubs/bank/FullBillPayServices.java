// Stand-in for the bank's servers: full bill pay (billpaydeliverbyinfo, updatebillpayment, and the payees: addpayee and editpayee with their e-form, deletepayee); iPay updates payments and deletes payees here too.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

public final class FullBillPayServices {

    private FullBillPayServices() {
    }

    static void register(BankServer server) {
        server.register("billpaydeliverbyinfo", true, FullBillPayServices::deliverByInfo);
        server.register("updatebillpayment", true, FullBillPayServices::updatePayment);
        server.register("addpayee", true, FullBillPayServices::savePayee);
        server.register("editpayee", true, FullBillPayServices::savePayee);
        server.register("deletepayee", true, FullBillPayServices::deletePayee);
    }

    /** payee_id, date (the day the payee is to be paid by): message {estimated_send_date}; a day too soon is refused. */
    static Reply deliverByInfo(Call call) {
        BillPayServices.payee(call);
        LocalDate send = BillPayServices.sendDay(AccountServices.date(call, "date"));
        if (send.isBefore(LocalDate.now())) {
            return Reply.fail("The earliest day this payee can be paid by is "
                    + BillPayServices.DAY.format(BillPayServices.deliveryDay(BillPayServices.nextBusinessDay(LocalDate.now()))) + ".");
        }
        JsonObject m = new JsonObject();
        m.addProperty("estimated_send_date", BillPayServices.DAY.format(send));
        return Reply.ok(m);
    }

    /**
     * billpayment_id and the payment's new values as addbillpayment takes them; with next_only (true) only the next
     * payment of a series changes: it becomes a payment of its own and the series moves on.
     */
    static Reply updatePayment(Call call) {
        return update(call, "true".equals(call.get("next_only")));
    }

    /** Changes the caller's payment, or with next only the next payment of a series: it becomes a payment of its own. */
    static Reply update(Call call, boolean next) {
        Payment p = BillPayServices.payment(call);
        if (p.done) {
            return Reply.fail("This payment has already been sent and cannot be changed.");
        }
        Payment changed = p;
        if (next && p.frequency != null) {
            changed = new Payment();
            changed.id = call.bank.newId("BP");
            changed.uid = p.uid;
            changed.payee = p.payee;
        }
        String refusal = BillPayServices.fill(call, changed);
        if (refusal != null) {
            return Reply.fail(refusal);
        }
        if (changed != p) {
            changed.frequency = null;
            changed.frequencyParams = null;
            call.bank.billPayments.add(changed);
            if (!BillPayServices.advance(p)) {
                call.bank.billPayments.remove(p);
            }
        }
        return BillPayServices.reply(call, "Your payment of " + Account.display(changed.amount) + " to "
                + changed.payee.get("name").getAsString() + " is now scheduled for " + BillPayServices.DAY.format(changed.date) + ".");
    }

    /**
     * addpayee (payee_type) or editpayee (payee_id): first the payee's e-form (code 203); its answers (form_id, name,
     * nickname, account_number) then add or change the payee. Without a name or account number the form comes back.
     */
    static Reply savePayee(Call call) {
        JsonObject payee = call.get("payee_id") == null ? null : BillPayServices.payee(call);
        String name = call.get("name");
        String number = call.get("account_number");
        if (call.get("form_id") == null || name == null || number == null) {
            return payeeForm(call, payee, call.get("form_id") == null ? null : "Enter the payee's name and account number.");
        }
        if (payee == null) {
            payee = new JsonObject();
            payee.addProperty("id", call.bank.newId("P"));
            payee.addProperty("paymentMethod", "Electronic");
            call.user().payees.add(payee);
        }
        payee.addProperty("name", name);
        payee.addProperty("nickname", call.get("nickname") == null ? "" : call.get("nickname"));
        payee.addProperty("accountNumber", number);
        payee.addProperty("accountIDFormatted", "*" + number.substring(Math.max(0, number.length() - 4)));
        return Reply.ok(name + " is saved.");
    }

    /** The e-form of a new payee, or of one to change (filled in with its values). */
    private static Reply payeeForm(Call call, JsonObject payee, String problem) {
        JsonObject form = new JsonObject();
        form.addProperty("title", payee == null ? "Add Payee" : "Edit Payee");
        form.addProperty("subtitle", problem);
        form.addProperty("template_id", 1);
        form.addProperty("eform_version", 2);
        JsonArray questions = new JsonArray();
        questions.add(question("name", "Payee name", true, payee == null ? call.get("name") : payee.get("name").getAsString()));
        questions.add(question("nickname", "Nickname", false, payee == null ? call.get("nickname") : payee.get("nickname").getAsString()));
        questions.add(question("account_number", "Account number", true,
                payee == null ? call.get("account_number") : payee.get("accountNumber").getAsString()));
        form.add("questions", questions);
        JsonObject save = new JsonObject();
        save.addProperty("id", "save");
        save.addProperty("type", 1);
        save.addProperty("label", "Save");
        save.addProperty("requires_validation", true);
        JsonArray buttons = new JsonArray();
        buttons.add(save);
        form.add("buttons", buttons);
        return new Reply("203", form).with("session", call.get("session"));
    }

    private static JsonObject question(String id, String text, boolean required, String value) {
        JsonObject q = EformServices.question(id, "STRING", text, required);
        q.addProperty("value", value);
        return q;
    }

    /** payee_id: the payee is gone, and with it the payments to it that are not sent yet. */
    static Reply deletePayee(Call call) {
        JsonObject payee = BillPayServices.payee(call);
        call.user().payees.remove(payee);
        call.bank.billPayments.removeIf(p -> !p.done && p.payee == payee);
        return Reply.ok(payee.get("name").getAsString() + " is deleted.");
    }
}

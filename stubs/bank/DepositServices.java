// Stand-in for the bank's servers: mobile check deposits (rdcs, getcustomaccounts, remotedepositcapture).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;

public final class DepositServices {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    /** One deposited check, pending until the bank reviews it. */
    public static final class Deposit {
        public String id;
        public String uid;
        public Account account;
        public BigDecimal amount;
        public LocalDate date;
        public String checkNumber;
        public byte[] front;
        public byte[] back;
        /** Colour copies, when the app sends the images in black and white. */
        public byte[] frontColor;
        public byte[] backColor;
    }

    private DepositServices() {
    }

    static void register(BankServer server) {
        server.register("rdcs", true, DepositServices::deposits);
        server.register("getcustomaccounts", true, DepositServices::depositAccounts);
        server.register("remotedepositcapture", true, DepositServices::capture);
    }

    /** message: [{rdc: {transaction_id, amount4display, rdcdate, status, accountIDFormatted, accountnumber}}], newest first. */
    static Reply deposits(Call call) {
        JsonArray list = new JsonArray();
        for (int i = call.bank.deposits.size() - 1; i >= 0; i--) {
            Deposit d = call.bank.deposits.get(i);
            if (d.uid.equals(call.user().uid)) {
                JsonObject o = new JsonObject();
                o.addProperty("transaction_id", d.id);
                o.addProperty("amount4display", Account.display(d.amount));
                o.addProperty("rdcdate", DAY.format(d.date));
                o.addProperty("status", "Pending");
                o.addProperty("accountIDFormatted", d.account.idFormatted);
                o.addProperty("accountnumber", d.account.number);
                JsonObject wrapper = new JsonObject();
                wrapper.add("rdc", o);
                list.add(wrapper);
            }
        }
        return Reply.ok(list);
    }

    /** feature "RDC": the accounts a check can go into (those with the rdc attribute "Y"), [{nickname, accountnumber}]. */
    static Reply depositAccounts(Call call) {
        JsonArray list = new JsonArray();
        for (Account a : call.bank.accountsOf(call.user())) {
            if (a.attributes.has("rdc") && "Y".equals(a.attributes.get("rdc").getAsString())) {
                JsonObject o = new JsonObject();
                o.addProperty("nickname", a.nickname);
                o.addProperty("accountnumber", a.number);
                list.add(o);
            }
        }
        return Reply.ok(list);
    }

    /**
     * accountnumber, amount and the check's images checkimagefront and checkimageback (base64), with colour copies
     * checkimagefrontcolor and checkimagebackcolor when those are black and white. The check is
     * credited as a pending entry, up to the account's rdc_daily_amount_limit for the day.
     */
    static Reply capture(Call call) {
        Account account = call.ownAccount(call.require("accountnumber"));
        BigDecimal amount = call.amount("amount");
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter the amount of the check.");
        }
        byte[] front = image(call, "checkimagefront");
        byte[] back = image(call, "checkimageback");
        if (front == null || back == null) {
            return Reply.fail("Take a picture of the front and the back of the check.");
        }
        LocalDate today = LocalDate.now();
        BigDecimal total = amount;
        for (Deposit d : call.bank.deposits) {
            if (d.account == account && d.date.equals(today)) {
                total = total.add(d.amount);
            }
        }
        if (account.attributes.has("rdc_daily_amount_limit")
                && total.compareTo(new BigDecimal(account.attributes.get("rdc_daily_amount_limit").getAsString())) > 0) {
            return Reply.fail("The deposit is over the daily limit of " + account.nickname + ".");
        }
        Deposit d = new Deposit();
        d.id = call.bank.newId("RDC");
        d.uid = call.user().uid;
        d.account = account;
        d.amount = amount;
        d.date = today;
        d.front = front;
        d.back = back;
        d.frontColor = image(call, "checkimagefrontcolor");
        d.backColor = image(call, "checkimagebackcolor");
        call.bank.deposits.add(d);
        Txn credit = new Txn(call.bank.newId("T"), today, "Mobile Deposit", amount, "credit", true);
        credit.depositKey = d.id;
        credit.checkImage = d.id;
        call.bank.checkImages.put(d.id, new byte[][]{front, back});
        account.post(credit);
        JsonObject m = new JsonObject();
        m.addProperty("text", "Your deposit of " + Account.display(amount) + " was received. Confirmation number " + d.id + ".");
        return Reply.ok(m);
    }

    private static byte[] image(Call call, String key) {
        String text = call.get(key);
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new Call.Refusal("The image " + key + " is not readable.");
        }
    }
}

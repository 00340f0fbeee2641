// Stand-in for the bank's servers: account statements (statements, getstatement, statementdeliverypreference).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public final class StatementServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);

    /** One monthly statement of an account: the calendar month it covers. */
    public static final class Statement {
        public final String id;
        public final YearMonth month;

        public Statement(String id, YearMonth month) {
            this.id = id;
            this.month = month;
        }

        /** "November 2026 Statement": the title the app lists. */
        public String title() {
            return MONTH.format(month) + " Statement";
        }
    }

    private StatementServices() {
    }

    static void register(BankServer server) {
        server.register("statements", true, StatementServices::statements);
        server.register("getstatement", true, StatementServices::statement);
        server.register("statementdeliverypreference", true, StatementServices::deliveryPreference);
    }

    /**
     * message: {accounts: [{nickname, accountIDformatted, accountnumber, statements: [{statement_id, statement_title,
     * statement_type}]}]}: the user's accounts that have statements, newest statement first; with accountnumber only that
     * account.
     */
    static Reply statements(Call call) {
        List<Account> accounts = new ArrayList<>();
        if (call.get("accountnumber") != null) {
            accounts.add(call.ownAccount(call.get("accountnumber")));
        } else {
            for (Account a : call.bank.accountsOf(call.user())) {
                if (!a.statements.isEmpty()) {
                    accounts.add(a);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (Account a : accounts) {
            JsonObject o = new JsonObject();
            o.addProperty("nickname", a.nickname);
            o.addProperty("accountIDformatted", a.idFormatted);
            o.addProperty("accountnumber", a.number);
            JsonArray statements = new JsonArray();
            for (Statement s : a.statements) {
                JsonObject so = new JsonObject();
                so.addProperty("statement_id", s.id);
                so.addProperty("statement_title", s.title());
                so.addProperty("statement_type", "PDF");
                statements.add(so);
            }
            o.add("statements", statements);
            list.add(o);
        }
        JsonObject m = new JsonObject();
        m.add("accounts", list);
        return Reply.ok(m);
    }

    /** accountnumber and statement_id: message {statement_id, statement_title, statement_type "PDF", statement_data (base64 PDF)}. */
    static Reply statement(Call call) {
        Account account = call.ownAccount(call.require("accountnumber"));
        String id = call.require("statement_id");
        for (Statement s : account.statements) {
            if (s.id.equals(id)) {
                JsonObject m = new JsonObject();
                m.addProperty("statement_id", s.id);
                m.addProperty("statement_title", s.title());
                m.addProperty("statement_type", "PDF");
                m.addProperty("statement_data", Base64.getEncoder().encodeToString(pdf(account, s)));
                m.addProperty("statement_mixed_content", false);
                return Reply.ok(m);
            }
        }
        return Reply.fail("The statement was not found.");
    }

    /** deliverypreference ("estatement" or "paper"): how the user's statements are delivered from now on. */
    static Reply deliveryPreference(Call call) {
        String preference = call.require("deliverypreference");
        if (!preference.equals("estatement") && !preference.equals("paper")) {
            return Reply.fail("Unknown delivery preference " + preference + ".");
        }
        call.user().statementDelivery = preference;
        return Reply.ok(preference.equals("estatement")
                ? "Your statements will be delivered electronically." : "Your statements will be mailed to you.");
    }

    /** The statement as a one-page PDF: the month's posted entries with the opening and closing balances. */
    static byte[] pdf(Account account, Statement s) {
        LocalDate first = s.month.atDay(1);
        LocalDate last = s.month.atEndOfMonth();
        BigDecimal closing = account.balance;
        List<Txn> entries = new ArrayList<>();
        for (Txn t : account.transactions) {
            if (t.pending) {
                continue;
            }
            if (t.date.isAfter(last)) {
                closing = closing.subtract(t.amount);
            } else if (!t.date.isBefore(first)) {
                entries.add(0, t);
            }
        }
        BigDecimal opening = closing;
        for (Txn t : entries) {
            opening = opening.subtract(t.amount);
        }
        List<String> lines = new ArrayList<>();
        lines.add("First United Bank - " + s.title());
        lines.add(account.nickname + " " + account.idFormatted);
        lines.add("Statement period " + DAY.format(first) + " - " + DAY.format(last));
        lines.add("Opening balance " + Account.display(opening));
        for (Txn t : entries) {
            lines.add(DAY.format(t.date) + "  " + t.description + "  " + Account.display(t.amount));
        }
        lines.add("Closing balance " + Account.display(closing));
        return pdf(lines);
    }

    /** A one-page PDF of the lines of text. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 780 Td 14 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "endstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xrefAt = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xrefAt + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}

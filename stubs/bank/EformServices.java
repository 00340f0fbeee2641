// Stand-in for the bank's servers: e-forms (a reply with code 203 that asks the user to fill in a form), here the check order form of the featurescreen call.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EformServices {
    static final int CHECK_ORDER_FORM = 41;

    private EformServices() {
    }

    /** A check order the user sent through the form. */
    public static final class CheckOrder {
        public String id;
        public String uid;
        /** The answers by question name. */
        public final Map<String, String> answers = new LinkedHashMap<>();
    }

    /** Code 203: the form (title, subtitle, questions and buttons) that the app shows; the call comes again with its answers. */
    static Reply form(Call call, String title, String subtitle, JsonObject... parts) {
        JsonObject form = new JsonObject();
        form.addProperty("title", title);
        form.addProperty("subtitle", subtitle);
        form.addProperty("eform_version", 2);
        form.addProperty("cancelable", "Y");
        JsonArray questions = new JsonArray();
        JsonArray buttons = new JsonArray();
        for (JsonObject part : parts) {
            if (part.has("label")) {
                buttons.add(part);
            } else {
                questions.add(part);
            }
        }
        form.add("questions", questions);
        form.add("buttons", buttons);
        return new Reply("203", form).with("session", call.get("session"));
    }

    /** A question: its name (the answer's key), type (STRING, DATE, DROP, CHECK, HTML, ...), text and indicator images. */
    static JsonObject question(String name, String type, String text, boolean required) {
        JsonObject q = new JsonObject();
        q.addProperty("id", name);
        q.addProperty("name", name);
        q.addProperty("type", type);
        q.addProperty("text", text);
        q.addProperty("required", required);
        // the indicator beside an answer: ticked once it is answered
        q.addProperty("checked_image", "eform_answered_img");
        q.addProperty("unchecked_image", "eform_unanswered_img");
        return q;
    }

    /** A button: its id (sent back as button_id), type (1-9, its style) and label. */
    static JsonObject button(String id, int type, String label, boolean requiresValidation) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("type", type);
        b.addProperty("label", label);
        b.addProperty("requires_validation", requiresValidation);
        return b;
    }

    private static JsonObject values(JsonObject question, List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        question.add("values", array);
        return question;
    }

    /**
     * featurescreen checkorder: first the form (the checking account, how many boxes, the first check number, the day to
     * deliver by, express shipping, a note); with its answers (form_id) the order is kept and the reply is 200. A wrong
     * answer (the day before tomorrow, a number that is not one) gets the form again with the reason at its top.
     */
    static Reply checkOrder(Call call) {
        User user = call.user();
        List<String> checking = new ArrayList<>();
        for (Account a : call.bank.accountsOf(user)) {
            if ("Checking".equals(a.subtype)) {
                checking.add(a.nickname + " " + a.idFormatted);
            }
        }
        if (checking.isEmpty()) {
            return Reply.fail("You have no checking account to order checks for.");
        }
        String error = null;
        if (call.get("form_id") != null) {
            if ("cancel".equals(call.get("button_id"))) {
                return Reply.fail("Your check order was cancelled.");
            }
            error = checkOrderError(call, checking);
            if (error == null) {
                CheckOrder order = new CheckOrder();
                order.id = call.bank.newId("CO");
                order.uid = user.uid;
                for (String name : new String[]{"account", "boxes", "first_number", "deliver_by", "express", "note"}) {
                    order.answers.put(name, call.get(name));
                }
                call.bank.checkOrders.add(order);
                return Reply.ok("Your order " + order.id + " for " + order.answers.get("boxes") + " of checks was received.");
            }
        }
        JsonObject note = question("error", "HTML", error, false);
        note.addProperty("display_type", "ERROR");
        List<String> boxes = Arrays.asList("1 box", "2 boxes", "4 boxes");
        JsonObject[] parts = {
                values(question("account", "DROP", "Account", true), checking),
                values(question("boxes", "DROP", "Quantity", true), boxes),
                question("first_number", "INTEGER", "First check number", true),
                values(question("deliver_by", "DATE", "Deliver by", true), Arrays.asList(LocalDate.now().plusDays(7).toString())),
                question("express", "CHECK", "Express shipping", false),
                question("note", "STRINGAREA", "Note", false),
                button("send", 1, "Order", true),
                button("cancel", 3, "Cancel", false)};
        Reply form = form(call, "Order Checks", "Checks are mailed to the address we have on file.", parts);
        if (error != null) {
            form.message.getAsJsonObject().getAsJsonArray("questions").add(values(note, Arrays.asList(error)));
        }
        form.message.getAsJsonObject().addProperty("template_id", CHECK_ORDER_FORM);
        return form;
    }

    private static String checkOrderError(Call call, List<String> checking) {
        if (!checking.contains(call.get("account"))) {
            return "Choose one of your checking accounts.";
        }
        if (call.get("first_number") == null || !call.get("first_number").matches("\\d{1,6}")) {
            return "The first check number must be a number of up to 6 digits.";
        }
        try {
            if (!LocalDate.parse(call.require("deliver_by")).isAfter(LocalDate.now())) {
                return "Checks can be delivered from tomorrow on.";
            }
        } catch (DateTimeParseException e) {
            return "The delivery day could not be read.";
        }
        return null;
    }
}

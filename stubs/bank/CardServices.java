// Stand-in for the bank's servers: card controls on the debit cards seeded in each account's "carddata": the cards
// (card), on/off (card_enable, toggledebitcard), the single controls (setdebitcardfilter, card_update), the filter
// categories with their allowed types and spending limit (toggledebitcardcategoryfilter, toggledebitcardcategorytypes,
// setdebitcardcategorylimit).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class CardServices {

    private CardServices() {
    }

    static void register(BankServer server) {
        server.register("card_enable", true, call -> enable(call, "card_id", "is_enabled"));
        server.register("card", true, CardServices::list);
        server.register("toggledebitcard", true, call -> enable(call, "cardnumber", "is_enabled"));
        server.register("setdebitcardfilter", true, call -> setOption(call, "cardnumber", "category", "is_enabled"));
        server.register("toggledebitcardcategoryfilter", true, call -> setOption(call, "cardnumber", "category", "is_enabled"));
        server.register("toggledebitcardcategorytypes", true, CardServices::allowTypes);
        server.register("setdebitcardcategorylimit", true, call -> setLimit(call, "cardnumber", "amount"));
        server.register("card_update", true, CardServices::update);
    }

    /** The "card" objects of the user's cards, as the accounts service sends them. */
    public static List<JsonObject> cards(Bank bank, User user) {
        List<JsonObject> cards = new ArrayList<>();
        for (Account a : bank.accountsOf(user)) {
            if (a.attributes.has("carddata")) {
                for (JsonElement e : a.attributes.getAsJsonArray("carddata")) {
                    cards.add(e.getAsJsonObject().getAsJsonObject("card"));
                }
            }
        }
        return cards;
    }

    /** The "card" object of the user's card with that card number; null when none. */
    public static JsonObject card(Bank bank, User user, String cardNumber) {
        for (JsonObject card : cards(bank, user)) {
            if (cardNumber.equals(card.get("cardnumber").getAsString())) {
                return card;
            }
        }
        return null;
    }

    /** The user's card named by the parameter, or a refusal. */
    private static JsonObject ownCard(Call call, String param) {
        JsonObject card = card(call.bank, call.user(), call.require(param));
        if (card == null) {
            throw new Call.Refusal("The card was not found.");
        }
        return card;
    }

    /** message: [{card: {...}}] for each of the user's cards, as seeded and as the user has set them. */
    static Reply list(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject card : cards(call.bank, call.user())) {
            JsonObject entry = new JsonObject();
            entry.add("card", card.deepCopy());
            list.add(entry);
        }
        return Reply.ok(list);
    }

    /** The card (by card number) and "true"/"false": turns the card on or off. message: the text the app shows. */
    static Reply enable(Call call, String cardParam, String enabledParam) {
        JsonObject card = ownCard(call, cardParam);
        if (card.has("is_toggleable") && !card.get("is_toggleable").getAsBoolean()) {
            return Reply.fail("This card cannot be turned on or off here.");
        }
        boolean on = Boolean.parseBoolean(call.require(enabledParam));
        card.addProperty("card_status", on);
        return Reply.ok(name(card) + " is turned " + (on ? "on." : "off."));
    }

    /**
     * The card, one of its options (dailyAtmLimitToggle, dailyPosLimitToggle, foreignTransactionsToggle or a filter
     * category filterMerchantTypes, filterTransactionTypes, filterTransactionAmount) and "true"/"false": sets it, unless
     * the bank locked it (its "_locked" flag).
     */
    static Reply setOption(Call call, String cardParam, String optionParam, String valueParam) {
        JsonObject card = ownCard(call, cardParam);
        String option = call.require(optionParam);
        String key = valueKey(option);
        if (!card.has(key)) {
            return Reply.fail("This card has no such control.");
        }
        if (card.has(option + "_locked") && card.get(option + "_locked").getAsBoolean()) {
            return Reply.fail("This control is locked by your bank.");
        }
        boolean on = Boolean.parseBoolean(call.require(valueParam));
        card.addProperty(key, on);
        return Reply.ok(optionName(option) + " turned " + (on ? "on" : "off") + " for " + name(card) + ".");
    }

    /** cardnumber, category (filterMerchantTypes or filterTransactionTypes), allowed ({code: true} of the types on). */
    static Reply allowTypes(Call call) {
        JsonObject card = ownCard(call, "cardnumber");
        String category = call.require("category");
        String listKey = category.equals("filterMerchantTypes") ? "allowedMerchantTypes"
                : category.equals("filterTransactionTypes") ? "allowedTransactionTypes" : null;
        if (listKey == null || !card.has(listKey)) {
            return Reply.fail("This card has no such control.");
        }
        JsonObject allowed = com.google.gson.JsonParser.parseString(call.require("allowed")).getAsJsonObject();
        for (JsonElement e : card.getAsJsonArray(listKey)) {
            JsonObject type = e.getAsJsonObject();
            type.addProperty("enabled", allowed.has(type.get("code").getAsString()));
        }
        return Reply.ok(optionName(category) + " updated for " + name(card) + ".");
    }

    /** The card and the amount: the largest amount of one transaction, up to the card's transactionLimitMax. */
    static Reply setLimit(Call call, String cardParam, String amountParam) {
        JsonObject card = ownCard(call, cardParam);
        BigDecimal amount = call.amount(amountParam);
        BigDecimal max = new BigDecimal(card.get("transactionLimitMax").getAsString());
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter a spending limit.");
        }
        if (amount.compareTo(max) > 0) {
            return Reply.fail("The spending limit cannot be more than " + Account.display(max) + ".");
        }
        card.addProperty("transactionLimit", Account.plain(amount));
        return Reply.ok("The spending limit of " + name(card) + " is " + Account.display(amount) + ".");
    }

    /**
     * card_id, control_id (an option of the card, or transactionLimit) and value ("true"/"false", or a whole amount); a
     * limit set turns the spending limit on.
     */
    static Reply update(Call call) {
        if (!call.require("control_id").equals("transactionLimit")) {
            return setOption(call, "card_id", "control_id", "value");
        }
        Reply reply = setLimit(call, "card_id", "value");
        if (reply.code.equals("200")) {
            ownCard(call, "card_id").addProperty("filterTransactionAmount", true);
        }
        return reply;
    }

    /** The key of the card object that holds an option's value (the single controls keep theirs under short names). */
    private static String valueKey(String option) {
        switch (option) {
            case "dailyAtmLimitToggle":
                return "incATM";
            case "dailyPosLimitToggle":
                return "incPOS";
            case "foreignTransactionsToggle":
                return "fgnUse";
            default:
                return option;
        }
    }

    /** What the messages call an option. */
    private static String optionName(String option) {
        switch (option) {
            case "dailyAtmLimitToggle":
                return "The higher ATM limit";
            case "dailyPosLimitToggle":
                return "The higher purchase limit";
            case "foreignTransactionsToggle":
                return "Foreign transactions";
            case "filterMerchantTypes":
                return "Merchant controls";
            case "filterTransactionTypes":
                return "Transaction type controls";
            case "filterTransactionAmount":
                return "The spending limit";
            default:
                return option;
        }
    }

    private static String name(JsonObject card) {
        return card.get("cardIDFormatted").getAsString();
    }
}

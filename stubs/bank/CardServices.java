// Stand-in for the bank's servers: card controls (card_enable) on the debit cards seeded in each account's "carddata".
package bank;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class CardServices {

    private CardServices() {
    }

    static void register(BankServer server) {
        server.register("card_enable", true, CardServices::enable);
    }

    /** The "card" object of the user's card with that card number, as the accounts service sends it; null when none. */
    public static JsonObject card(Bank bank, User user, String cardNumber) {
        for (Account a : bank.accountsOf(user)) {
            if (!a.attributes.has("carddata")) {
                continue;
            }
            for (JsonElement e : a.attributes.getAsJsonArray("carddata")) {
                JsonObject card = e.getAsJsonObject().getAsJsonObject("card");
                if (cardNumber.equals(card.get("cardnumber").getAsString())) {
                    return card;
                }
            }
        }
        return null;
    }

    /** card_id (the card number), is_enabled ("true"/"false"): turns the card on or off. message: the text the app shows. */
    static Reply enable(Call call) {
        JsonObject card = card(call.bank, call.user(), call.require("card_id"));
        if (card == null) {
            return Reply.fail("The card was not found.");
        }
        if (card.has("is_toggleable") && !card.get("is_toggleable").getAsBoolean()) {
            return Reply.fail("This card cannot be turned on or off here.");
        }
        boolean on = Boolean.parseBoolean(call.require("is_enabled"));
        card.addProperty("card_status", on);
        return Reply.ok(card.get("cardIDFormatted").getAsString() + " is turned " + (on ? "on." : "off."));
    }
}

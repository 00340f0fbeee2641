// Stand-in for the bank's servers: what a user keeps on accounts and transactions (attended marks, attached images, check and deposit images, nickname and hiding).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

final class AccountDetailServices {

    private AccountDetailServices() {
    }

    static void register(BankServer server) {
        server.register("updatetransactions", true, AccountDetailServices::markAttended);
        server.register("settransactionimage", true, AccountDetailServices::attachImage);
        server.register("gettransactionimage", true, AccountDetailServices::attachedImage);
        server.register("removetransactionimage", true, AccountDetailServices::removeImage);
        server.register("checkimage", true, call -> checkImages(call, call.require("check_image")));
        server.register("deposit_images", true, call -> checkImages(call, call.require("deposit_image_id")));
        server.register("deposit_images_list", true, AccountDetailServices::depositChecks);
        server.register("updateproductinstancepreference", true, AccountDetailServices::preference);
    }

    /** A transaction of one of the caller's accounts, or a refusal. */
    private static Txn transaction(Call call, String id) {
        for (Account a : call.bank.accountsOf(call.user())) {
            Txn t = a.transaction(id);
            if (t != null) {
                return t;
            }
        }
        throw new Call.Refusal("The transaction was not found.");
    }

    /** id_setter_array: [{id, attended}] as JSON text; every id is checked before any is changed. */
    static Reply markAttended(Call call) {
        JsonArray updates = JsonParser.parseString(call.require("id_setter_array")).getAsJsonArray();
        for (JsonElement e : updates) {
            transaction(call, e.getAsJsonObject().get("id").getAsString());
        }
        for (JsonElement e : updates) {
            JsonObject o = e.getAsJsonObject();
            transaction(call, o.get("id").getAsString()).attended = o.get("attended").getAsBoolean();
        }
        return Reply.ok("Your transactions were updated.");
    }

    /** id, image_name and image_data (base64): the transaction keeps the image, replacing any earlier one. */
    static Reply attachImage(Call call) {
        Txn t = transaction(call, call.require("id"));
        byte[] image = Base64.getMimeDecoder().decode(call.require("image_data"));
        if (image.length == 0) {
            return Reply.fail("The image is empty.");
        }
        t.imageName = call.require("image_name");
        t.image = image;
        return Reply.ok("The image was attached to " + t.description + ".");
    }

    /** message: {image: the JSON text {image_name, image_data}}. */
    static Reply attachedImage(Call call) {
        Txn t = transaction(call, call.require("id"));
        if (t.image == null) {
            return Reply.fail("No image is attached to this transaction.");
        }
        JsonObject image = new JsonObject();
        image.addProperty("image_name", t.imageName);
        image.addProperty("image_data", Base64.getEncoder().encodeToString(t.image));
        JsonObject m = new JsonObject();
        m.addProperty("image", image.toString());
        return Reply.ok(m);
    }

    static Reply removeImage(Call call) {
        Txn t = transaction(call, call.require("id"));
        if (t.image == null) {
            return Reply.fail("No image is attached to this transaction.");
        }
        t.image = null;
        t.imageName = null;
        return Reply.ok("The image was removed.");
    }

    /** message: {F, B}: the front and back of a check, base64; the images of one of the caller's transactions only. */
    static Reply checkImages(Call call, String imageId) {
        byte[][] sides = call.bank.checkImages.get(imageId);
        boolean own = false;
        for (Account a : call.bank.accountsOf(call.user())) {
            for (Txn t : a.transactions) {
                own |= imageId.equals(t.checkImage);
            }
        }
        if (sides == null || !own) {
            return Reply.fail("The check image was not found.");
        }
        JsonObject m = new JsonObject();
        m.addProperty("F", Base64.getEncoder().encodeToString(sides[0]));
        m.addProperty("B", Base64.getEncoder().encodeToString(sides[1]));
        return Reply.ok(m);
    }

    /** check_image: a deposit's key. message: {deposit_images: [one entry per check of the deposit]}. */
    static Reply depositChecks(Call call) {
        String key = call.require("check_image");
        JsonArray list = new JsonArray();
        for (DepositServices.Deposit d : call.bank.deposits) {
            if (d.id.equals(key) && d.uid.equals(call.user().uid)) {
                JsonObject o = new JsonObject();
                o.addProperty("deposit_image_id", d.id);
                o.addProperty("date", DepositServices.DAY.format(d.date));
                o.addProperty("sequence_number", "1");
                o.addProperty("routing_number", "");
                o.addProperty("account_number", d.account.idFormatted);
                o.addProperty("check_number", d.checkNumber == null ? "" : d.checkNumber);
                o.addProperty("amount", Account.display(d.amount));
                list.add(o);
            }
        }
        if (list.size() == 0) {
            return Reply.fail("The deposit was not found.");
        }
        JsonObject m = new JsonObject();
        m.add("deposit_images", list);
        return Reply.ok(m);
    }

    /** key (account number), valuetype NICKNAME or HIDDEN, value. */
    static Reply preference(Call call) {
        Account a = call.ownAccount(call.require("key"));
        String value = call.get("value");
        switch (call.require("valuetype")) {
            case "NICKNAME":
                if (value == null || value.trim().isEmpty() || value.length() > 30) {
                    return Reply.fail("Enter a nickname of up to 30 characters.");
                }
                a.nickname = value.trim();
                return Reply.ok("The account is now called " + a.nickname + ".");
            case "HIDDEN":
                a.hidden = Boolean.parseBoolean(value);
                return Reply.ok(a.hidden ? a.nickname + " is hidden." : a.nickname + " is shown.");
            default:
                return Reply.fail("This setting cannot be changed.");
        }
    }
}

// Stand-in for the bank's servers: the contact directory (directory), its groups of stores and offices from the seed.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class DirectoryServices {
    private DirectoryServices() {
    }

    static void register(BankServer server) {
        server.register("directory", true, DirectoryServices::directory);
    }

    /** message: {groups: [{id, name, active, stores: [...]}]}, the seeded groups with their open stores; a group with none is left out. */
    static Reply directory(Call call) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : call.bank.directory) {
            JsonObject group = e.getAsJsonObject().deepCopy();
            JsonArray open = new JsonArray();
            for (JsonElement store : group.getAsJsonArray("stores")) {
                if (!store.getAsJsonObject().has("active") || store.getAsJsonObject().get("active").getAsBoolean()) {
                    open.add(store);
                }
            }
            if (open.size() > 0) {
                group.add("stores", open);
                groups.add(group);
            }
        }
        JsonObject m = new JsonObject();
        m.add("groups", groups);
        return Reply.ok(m);
    }
}

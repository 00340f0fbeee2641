// Stand-in for the bank's servers: step-up authentication (code 209) for the calls seed.json's step_up marks, with codes sent by text or e-mail and the user's hard token (registered and synchronised).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Random;

public final class StepUpServices {
    private StepUpServices() {
    }

    /** One step-up: its intent (the app sends it back as hrt_intent), the code sent, wrong codes so far, passed or not. */
    public static final class StepUp {
        public String intent;
        public String uid;
        public String code;
        public String target;
        public int wrong;
        public boolean passed;
    }

    static void register(BankServer server) {
        server.register("code_submit", true, StepUpServices::sendCode);
        server.register("send_code", true, StepUpServices::checkCode);
        server.register("hard_token_registration", true, StepUpServices::registerToken);
        server.register("hard_token_synchronize", true, StepUpServices::registerToken);
    }

    /**
     * Runs the service unless step_up's calls mark it ({"service", "param", "at_least"}: the param's amount from that
     * value) and the call carries no passed step-up of the user (hrt_intent); such a call gets 209 with the methods.
     * A passed step-up serves one call.
     */
    static Reply guard(Call call, BankServer.Service service) {
        JsonArray calls = call.bank.stepUp.has("calls") ? call.bank.stepUp.getAsJsonArray("calls") : new JsonArray();
        for (JsonElement e : calls) {
            JsonObject rule = e.getAsJsonObject();
            String value = call.get(rule.get("param").getAsString());
            if (!call.service.equals(rule.get("service").getAsString()) || value == null
                    || new BigDecimal(value.replaceAll("[^0-9.-]", "")).compareTo(new BigDecimal(rule.get("at_least").getAsString())) < 0) {
                continue;
            }
            StepUp passed = call.bank.stepUps.get(String.valueOf(call.get("hrt_intent")));
            if (passed != null && passed.passed && passed.uid.equals(call.user().uid)) {
                call.bank.stepUps.remove(passed.intent);
                break;
            }
            return challenge(call);
        }
        return service.handle(call);
    }

    private static Reply challenge(Call call) {
        StepUp s = new StepUp();
        s.intent = call.bank.newId("HRT");
        s.uid = call.user().uid;
        call.bank.stepUps.put(s.intent, s);
        JsonObject hrt = new JsonObject();
        hrt.addProperty("hrt_intent", s.intent);
        JsonArray methods = new JsonArray();
        for (String type : new String[]{"text", "email", "hard_token"}) {
            JsonObject m = new JsonObject();
            m.addProperty("type", type);
            m.addProperty("options", type + "_targets");
            methods.add(m);
            if (!type.equals("hard_token")) {
                hrt.add(type + "_targets", call.bank.stepUp.getAsJsonArray(type));
            }
        }
        hrt.add("hrt_methods", methods);
        JsonObject token = new JsonObject();
        int wrong = call.bank.wrongTokenCodes.getOrDefault(s.uid, 0);
        token.addProperty("credential_count", call.bank.hardTokens.containsKey(s.uid) && wrong < 3 ? 1 : 0);
        token.addProperty("invalid_attempts", wrong);
        token.addProperty("hard_token_user", s.uid);
        token.addProperty("hard_token_self_registration_enabled", selfRegistration(call));
        hrt.add("hrt_hard_token", token);
        JsonObject message = new JsonObject();
        message.add("hrt", hrt);
        return new Reply("209", message);
    }

    private static StepUp stepUp(Call call) {
        StepUp s = call.bank.stepUps.get(String.valueOf(call.get("hrt_intent")));
        if (s == null || !s.uid.equals(call.user().uid)) {
            throw new Call.Refusal("Please start again.");
        }
        return s;
    }

    /** code_submit: method and target (one of the seed's masked numbers or addresses); a new code is sent there. */
    static Reply sendCode(Call call) {
        StepUp s = stepUp(call);
        JsonArray targets = call.bank.stepUp.getAsJsonArray(call.require("method"));
        if (targets == null || !targets.toString().contains("\"" + call.require("target") + "\"")) {
            return Reply.fail("Choose where to send the code.");
        }
        s.target = call.get("target");
        s.code = String.format("%06d", new Random().nextInt(1000000));
        System.out.println("[" + call.get("method") + " to " + s.target + "] Your code is " + s.code + ".");
        return Reply.ok("A code was sent to " + s.target + ".");
    }

    /**
     * send_code: the code sent (or the hard token's current code); three wrong codes end the step-up, and three wrong
     * codes of the hard token in a row lock it.
     */
    static Reply checkCode(Call call) {
        StepUp s = stepUp(call);
        boolean token = call.require("method").equals("hard_token");
        String expected = token ? call.bank.hardTokens.get(s.uid) == null || call.bank.wrongTokenCodes.getOrDefault(s.uid, 0) >= 3
                ? null : tokenCode(call.bank.hardTokens.get(s.uid)) : s.code;
        if (token) {
            call.bank.wrongTokenCodes.merge(s.uid, 1, Integer::sum);
        }
        if (expected == null || !expected.equals(call.get("code"))) {
            if (++s.wrong >= 3) {
                call.bank.stepUps.remove(s.intent);
                return Reply.fail("Too many wrong codes. Please start again.");
            }
            return Reply.fail("The code you entered is incorrect.");
        }
        call.bank.wrongTokenCodes.remove(s.uid);
        s.passed = true;
        return Reply.ok("");
    }

    /**
     * hard_token_registration and hard_token_synchronize: credential_id (the token's serial) with two codes in a row from
     * it; a new one only where users may register one themselves, a synchronised one must be the user's own, and is unlocked.
     */
    static Reply registerToken(Call call) {
        stepUp(call);
        String serial = call.require("credential_id");
        if (!tokenCode(serial).equals(call.get("otp1")) || !tokenCode(serial + "+").equals(call.get("otp2"))) {
            return Reply.fail("The codes do not match this token.");
        }
        if (call.service.equals("hard_token_registration") && !selfRegistration(call)) {
            return Reply.fail("Please call us to register a token.");
        }
        if (call.service.equals("hard_token_synchronize") && !serial.equals(call.bank.hardTokens.get(call.user().uid))) {
            return Reply.fail("This is not your token.");
        }
        call.bank.hardTokens.put(call.user().uid, serial);
        call.bank.wrongTokenCodes.remove(call.user().uid);
        return Reply.ok("Your token is ready.");
    }

    /** Whether users may register a token themselves (step_up's self_registration). */
    private static boolean selfRegistration(Call call) {
        return call.bank.stepUp.get("self_registration").getAsBoolean();
    }

    /** The code a token shows now: derived from its serial (the stand-in's tokens do not change their codes). */
    public static String tokenCode(String serial) {
        return String.format("%06d", Math.floorMod(serial.hashCode(), 1000000));
    }
}

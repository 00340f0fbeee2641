// Stand-in for the bank's servers: the FICO score of a user (fico_score) from the seeded fico_scores, and the opt-out (fico_score_opt_out) after which the score is no longer given.
package bank;

import com.google.gson.JsonObject;

final class FicoServices {
    private FicoServices() {
    }

    static void register(BankServer server) {
        server.register("fico_score", true, FicoServices::score);
        server.register("fico_score_opt_out", true, FicoServices::optOut);
    }

    /**
     * message: the user's score as seeded: score, score_image and meter_image (names under the images), disclosure_text,
     * reasons [{code, reason, description, keep_in_mind}], reasons_header, congratulations_header and _message,
     * additional_disclosures. A user who opted out, or has no score, is refused.
     */
    static Reply score(Call call) {
        String uid = call.user().uid;
        if (call.bank.ficoOptOuts.contains(uid)) {
            return Reply.fail("You chose not to see your FICO Score. Call us to see it again.");
        }
        if (!call.bank.ficoScores.has(uid)) {
            return Reply.fail("Your FICO Score is not available.");
        }
        return Reply.ok(call.bank.ficoScores.getAsJsonObject(uid));
    }

    /** The user no longer sees the score; message says so. */
    static Reply optOut(Call call) {
        String uid = call.user().uid;
        if (!call.bank.ficoScores.has(uid)) {
            return Reply.fail("Your FICO Score is not available.");
        }
        call.bank.ficoOptOuts.add(uid);
        return Reply.ok("You will no longer see your FICO Score in the app.");
    }
}

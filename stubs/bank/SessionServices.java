// Stand-in for the bank's servers: login and session services (createsession, PIN, SmartText, refresh, record, delete, terms, PIN setup, login methods).
package bank;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

final class SessionServices {
    static final DateTimeFormatter LAST_LOGIN = DateTimeFormatter.ofPattern("MM/dd/yyyy h:mm a", Locale.US);

    private SessionServices() {
    }

    static void register(BankServer server) {
        server.register("createsession", false, SessionServices::createSession);
        server.register("createsessionwithpin", false, SessionServices::createSessionWithPin);
        server.register("createsmarttextsession", false, SessionServices::createSmartTextSession);
        server.register("refreshsession", true, call -> Reply.ok(""));
        server.register("recordsessioninfo", false, SessionServices::recordSessionInfo);
        server.register("deletesession", false, SessionServices::deleteSession);
        server.register("updatetc", true, SessionServices::updateTerms);
        server.register("updatepin", true, SessionServices::updatePin);
        server.register("updateloginmethod", true, SessionServices::updateLoginMethod);
    }

    /** uid + pwd; then question_id + answer when the device must answer the user's security question. */
    static Reply createSession(Call call) {
        Bank bank = call.bank;
        User user = bank.user(call.get("uid"));
        if (user != null && user.mustRegister()) {
            return new Reply("211", "").with("uid", user.uid);
        }
        String pwd = call.params.get("pwd");
        if (user == null || pwd == null || !pwd.equals(user.password)) {
            return Reply.fail("The username or password you entered is incorrect.");
        }
        String did = call.get("did");
        Bank.Device device = bank.device(did, true);
        if (user.askQuestion && user.questionId != null
                && (device == null || !device.verifiedUsers.contains(user.uid))) {
            String answer = call.get("answer");
            boolean right = answer != null && user.questionId.equals(call.get("question_id"))
                    && answer.trim().equalsIgnoreCase(user.answer.trim());
            if (!right) {
                Reply r = new Reply("202", "").with("question_id", user.questionId).with("question", user.question);
                return answer == null ? r : r.with("error", "The answer you entered is incorrect. Please try again.");
            }
            if (device != null) {
                device.verifiedUsers.add(user.uid);
            }
        }
        Bank.Session s = login(call, user, did, "password");
        bank.smartTextTokens.put(s.id, s);
        return loggedIn(user, s).with("globaltc", user.termsAccepted ? "false" : "true");
    }

    /** pin: the PIN set up with updatepin on this device (did). */
    static Reply createSessionWithPin(Call call) {
        Bank.Device device = call.bank.device(call.get("did"), false);
        if (device == null || device.pin == null || device.uid == null) {
            return Reply.fail("PIN login is not set up on this device.");
        }
        if (!device.pin.equals(call.get("pin"))) {
            return Reply.fail("The PIN you entered is incorrect.");
        }
        User user = call.bank.user(device.uid);
        Bank.Session s = login(call, user, device.did, "pin");
        call.bank.smartTextTokens.put(s.id, s);
        return loggedIn(user, s);
    }

    /** token: a login session id the app kept; valid until that session is logged out. */
    static Reply createSmartTextSession(Call call) {
        Bank.Session from = call.bank.smartTextTokens.get(call.get("token"));
        String did = call.get("did");
        if (from == null || (from.did != null && did != null && !from.did.equals(did))) {
            return Reply.fail("Your session has expired. Please log in again.");
        }
        User user = call.bank.user(from.uid);
        Bank.Session s = call.bank.openSession(user, did, "smarttext", from.id);
        return Reply.ok("").with("session", s.id);
    }

    /** The usage since the last report; the app reports it at every launch too, before anyone logs in (no session). */
    static Reply recordSessionInfo(Call call) {
        Bank.Session session = call.bank.liveSession(call.get("session"));
        Bank.Usage usage = session != null ? session : call.bank.device(call.get("did"), true);
        if (usage == null) {
            return Reply.fail("Your session has expired. Please log in again.");
        }
        usage.lastScreen = call.get("lastscreen");
        usage.events = call.get("events");
        usage.screenUsage = call.get("screenusage");
        return Reply.ok("");
    }

    /** Ends the named session; at launch the app ends whatever session it had, and with none there is nothing to end. */
    static Reply deleteSession(Call call) {
        String id = call.get("session");
        if (id != null && !call.bank.closeSession(id)) {
            return Reply.fail("The session was not found.");
        }
        return Reply.ok("");
    }

    /** tctype "globaltc", value "true": the user accepted the terms of use. */
    static Reply updateTerms(Call call) {
        if (!"globaltc".equals(call.get("tctype"))) {
            return Reply.fail("Unknown terms type.");
        }
        call.user().termsAccepted = Boolean.parseBoolean(call.get("value"));
        return Reply.ok("");
    }

    /** pin (4 to 8 digits) for PIN login on the calling device. */
    static Reply updatePin(Call call) {
        String pin = call.require("pin");
        if (!pin.matches("\\d{4,8}")) {
            return Reply.fail("The PIN must be 4 to 8 digits.");
        }
        Bank.Device device = call.bank.device(call.get("did"), true);
        if (device == null) {
            return Reply.fail("The device is not known.");
        }
        device.uid = call.session.uid;
        device.pin = pin;
        return Reply.ok("");
    }

    /** login_method (e.g. "FINGERPRINTLOGIN") and enabled: which quick logins the calling device offers its user. */
    static Reply updateLoginMethod(Call call) {
        Bank.Device device = call.bank.device(call.get("did"), true);
        if (device == null) {
            return Reply.fail("The device is not known.");
        }
        String method = call.require("login_method");
        if (Boolean.parseBoolean(call.get("enabled"))) {
            device.loginMethods.add(method);
        } else {
            device.loginMethods.remove(method);
        }
        return Reply.ok("");
    }

    /** A login session on the device, which keeps the push notification token the app sent. */
    static Bank.Session login(Call call, User user, String did, String kind) {
        Bank bank = call.bank;
        Bank.Device device = bank.device(did, true);
        if (device != null) {
            if (call.get("notificationtoken") != null) {
                device.notificationToken = call.get("notificationtoken");
            }
            if (device.uid != null && !device.uid.equals(user.uid)) {
                device.pin = null;
            }
            device.uid = user.uid;
        }
        return bank.openSession(user, did, kind, null);
    }

    /** 200 with the new session; the message carries the profile and the previous login time. */
    static Reply loggedIn(User user, Bank.Session s) {
        JsonObject profile = new JsonObject();
        profile.addProperty("firstname", user.firstName);
        profile.addProperty("lastname", user.lastName);
        profile.addProperty("lastlogindate4display", user.lastLogin == null ? "" : LAST_LOGIN.format(user.lastLogin));
        user.lastLogin = LocalDateTime.now();
        return Reply.ok(profile).with("session", s.id);
    }
}

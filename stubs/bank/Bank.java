// Stand-in for the bank's servers: the bank's state in memory (users, accounts, sessions, devices), seeded from seed.json.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** All of the bank's data. Handlers run one at a time while holding this object's lock. */
public final class Bank {
    public String org = "firstunited";
    public String samiVersion = "1";
    public String organizationName = "";
    public long sessionTimeoutMillis = 10 * 60 * 1000L;
    /** Users by lower-case uid. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Accounts by account number. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Sessions by id; an expired one stays here, dead, until logout removes it. */
    public final Map<String, Session> sessions = new HashMap<>();
    /** Login sessions whose id the app may keep to open a SmartText session later, until logout. */
    public final Map<String, Session> smartTextTokens = new HashMap<>();
    public final Map<String, Device> devices = new HashMap<>();
    /** Content by segment, then language. */
    public JsonObject content = new JsonObject();
    /** The fixed part of the marketing reply (feature section, languages, campaigns). */
    public JsonObject marketing = new JsonObject();
    public JsonArray widgetSections = new JsonArray();
    /** Campaigns of "what's new" messages (campaign_external_id, running, marketingmessages), as seeded. */
    public JsonArray campaigns = new JsonArray();
    /** Views and clicks of each campaign message that the apps reported, by message id. */
    public final Map<Integer, int[]> campaignCounters = new HashMap<>();
    /** Branches and ATMs of the locator, in the reply format of the locations service less distance and favorite. */
    public JsonArray locations = new JsonArray();
    /** The alerts a user can set, by alert type, in the reply format of alertsallcontent. */
    public JsonObject alerts = new JsonObject();
    /** Buzz Points offers of merchants, as seeded: id, vendor_name, title, expires_in_days, latitude, longitude. */
    public JsonArray loyaltyOffers = new JsonArray();
    /** Buzz Points rewards bought with points, as seeded: id, category (merchant, national, charity), title, description,
     *  points, value, and a merchant's merchant, latitude, longitude. */
    public JsonArray loyaltyRewards = new JsonArray();
    /** FICO scores by uid, in the reply format of fico_score. */
    public JsonObject ficoScores = new JsonObject();
    /** The users who opted out of seeing their FICO score. */
    public final Set<String> ficoOptOuts = new HashSet<>();
    /** The bank's routing (ABA) number. */
    public String routingNumber = "";
    /** The accounts a user can open online, by name. */
    public JsonArray newAccountProducts = new JsonArray();
    /** The contact directory: groups of stores and offices, in the reply format of the directory service. */
    public JsonArray directory = new JsonArray();
    /** Partner pages of single sign-on, by service: url (relative to the web pages) and method (GET, POST, EXTERNAL). */
    public JsonObject ssoPartners = new JsonObject();
    /** Tokens issued for partner pages, by value. */
    public final Map<String, SsoServices.Token> ssoTokens = new HashMap<>();
    /** Alert settings the users saved, by "uid/account number/alert id". */
    public final Map<String, JsonObject> alertSettings = new HashMap<>();
    /** Where each user's alerts are delivered, by lower-case uid. */
    public final Map<String, AlertServices.Contacts> alertContacts = new HashMap<>();
    /** Transfers between own accounts, oldest first. */
    public final List<TransferServices.Transfer> transfers = new ArrayList<>();
    /** Transfers to and from accounts at other banks, oldest first. */
    public final List<TransferServices.Transfer> a2aTransfers = new ArrayList<>();
    /** The users' accounts at other banks (category "external"), oldest first. */
    public final List<Account> externalAccounts = new ArrayList<>();
    /** Smart (sweep) transfer rules, oldest first. */
    public final List<SweepTransferServices.Sweep> sweeps = new ArrayList<>();
    /** Bill pay options of basic, full and iPay bill pay (billpayments' options: useDeliverByDateModel, ...). */
    public JsonObject billPayOptions = new JsonObject();
    /** Bill payments, oldest first. */
    public final List<Payment> billPayments = new ArrayList<>();
    /** Mobile check deposits, oldest first. */
    public final List<DepositServices.Deposit> deposits = new ArrayList<>();
    /** Images of checks by image id: front and back (a deposit's check under the deposit's id). */
    public final Map<String, byte[][]> checkImages = new HashMap<>();
    /** Loan payments, oldest first. */
    public final List<LoanServices.LoanPayment> loanPayments = new ArrayList<>();
    /** Internal person-to-person payments, oldest first. */
    public final List<Payment> internalP2pPayments = new ArrayList<>();
    /** Person-to-person payments to other members, oldest first. */
    public final List<P2pServices.Payment> p2pPayments = new ArrayList<>();
    /** The members' accounts the users keep as person-to-person payees, oldest first. */
    public final List<P2pServices.Payee> p2pPayees = new ArrayList<>();
    /** Full person-to-person payees (people reached by email or phone) and payments, oldest first. */
    public final List<FullP2pServices.Payee> fullP2pPayees = new ArrayList<>();
    public final List<FullP2pServices.Payment> fullP2pPayments = new ArrayList<>();
    /** Customer-to-customer payees (other customers' accounts) and payments, oldest first. */
    public final List<C2cServices.Payee> c2cPayees = new ArrayList<>();
    public final List<C2cServices.Payment> c2cPayments = new ArrayList<>();
    /** Business payments (Retail Plus) of the business users, by uid. */
    public final Map<String, BusinessPaymentServices.Business> businesses = new HashMap<>();
    /** Customer preferences the users saved (updatecustomerpreference's valuetype to value), by lower-case uid. */
    public final Map<String, Map<String, String>> customerPreferences = new HashMap<>();
    /** The risk SDK's item counts (a JSON object) each device sent with its last content call, by did. */
    public final Map<String, String> riskScores = new HashMap<>();
    /** seed.json's step_up: the calls that need it ("calls"), the masked targets of its codes ("text", "email"), the users' hard tokens and whether they may register one themselves ("self_registration"). */
    public JsonObject stepUp = new JsonObject();
    /** Step-ups by intent. */
    public final Map<String, StepUpServices.StepUp> stepUps = new HashMap<>();
    /** The serial of each user's hard token, by uid. */
    public final Map<String, String> hardTokens = new HashMap<>();
    /** Wrong hard token codes in a row, by uid: three lock the token until it is synchronised. */
    public final Map<String, Integer> wrongTokenCodes = new HashMap<>();
    /** Text banking settings by uid. */
    public final Map<String, PersonalizeServices.TextBanking> textBanking = new HashMap<>();
    /** Check orders sent through the e-form, oldest first. */
    public final List<EformServices.CheckOrder> checkOrders = new ArrayList<>();
    /** Picture pay payees and payments, oldest first, and the photographed bills by picture id. */
    public final List<PicturePayServices.Payee> picturePayees = new ArrayList<>();
    public final List<PicturePayServices.Payment> picturePayments = new ArrayList<>();
    public final Map<String, byte[]> billPictures = new HashMap<>();
    /** Merchant payments: merchants, payments to them, customers. */
    public final RalroVelServices ralroVel = new RalroVelServices();
    private long nextId = 1;

    /** The app's last usage report: the last screen, the logged events and the screen usage counts. */
    public abstract static class Usage {
        public String lastScreen;
        public String events;
        public String screenUsage;
    }

    public static final class Session extends Usage {
        public String id;
        public String uid;
        public String did;
        /** "password", "pin", "fingerprint" or "smarttext"; "autologin" for the token of automatic login (not a session). */
        public String kind;
        /** The login session this one descends from; its id is the SmartText token. */
        public String token;
        public long created;
        public long lastSeen;
    }

    /** A device; its usage is what it reported without a session. */
    public static final class Device extends Usage {
        public String did;
        /** The user who last logged in on this device. */
        public String uid;
        public String pin;
        public boolean onboarded;
        /** Users who answered their security question on this device. */
        public final Set<String> verifiedUsers = new HashSet<>();
        /** The quick logins (e.g. FINGERPRINTLOGIN) the device offers. */
        public final Set<String> loginMethods = new HashSet<>();
        /** Where the bank's push notifications reach the device (the token the app sends at login). */
        public String notificationToken;
        /** The fingerprint login token the device holds (encrypted under its fingerprint key) and its user. */
        public String fingerprintToken;
        public String fingerprintUid;
        /** Campaign messages the device's user chose not to see again. */
        public final Set<Integer> closedMessages = new HashSet<>();
    }

    public static Bank load(Path seedFile) throws IOException {
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        Bank bank = new Bank();
        bank.org = str(seed, "org", bank.org);
        bank.samiVersion = str(seed, "sami_version", bank.samiVersion);
        bank.organizationName = str(seed, "organization_preferred_name", "");
        if (seed.has("session_timeout_seconds")) {
            bank.sessionTimeoutMillis = seed.get("session_timeout_seconds").getAsLong() * 1000L;
        }
        if (seed.has("content")) {
            bank.content = seed.getAsJsonObject("content");
        }
        if (seed.has("marketing")) {
            bank.marketing = seed.getAsJsonObject("marketing");
        }
        if (seed.has("widget_sections")) {
            bank.widgetSections = seed.getAsJsonArray("widget_sections");
        }
        if (seed.has("campaigns")) {
            bank.campaigns = seed.getAsJsonArray("campaigns");
        }
        if (seed.has("locations")) {
            bank.locations = seed.getAsJsonArray("locations");
        }
        if (seed.has("alerts")) {
            bank.alerts = seed.getAsJsonObject("alerts");
        }
        bank.routingNumber = str(seed, "routing_number", "");
        if (seed.has("step_up")) {
            bank.stepUp = seed.getAsJsonObject("step_up");
            bank.stepUp.getAsJsonObject("hard_tokens").entrySet().forEach(e -> bank.hardTokens.put(e.getKey(), e.getValue().getAsString()));
        }
        if (seed.has("new_account_products")) {
            bank.newAccountProducts = seed.getAsJsonArray("new_account_products");
        }
        if (seed.has("directory")) {
            bank.directory = seed.getAsJsonArray("directory");
        }
        if (seed.has("sso_partners")) {
            bank.ssoPartners = seed.getAsJsonObject("sso_partners");
        }
        if (seed.has("billpay_options")) {
            bank.billPayOptions = seed.getAsJsonObject("billpay_options");
        }
        if (seed.has("loyalty_offers")) {
            bank.loyaltyOffers = seed.getAsJsonArray("loyalty_offers");
        }
        if (seed.has("fico_scores")) {
            bank.ficoScores = seed.getAsJsonObject("fico_scores");
        }
        if (seed.has("loyalty_rewards")) {
            bank.loyaltyRewards = seed.getAsJsonArray("loyalty_rewards");
        }
        LocalDate today = LocalDate.now();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account acct = new Account();
            acct.number = a.get("number").getAsString();
            acct.nickname = str(a, "nickname", acct.number);
            String last4 = acct.number.substring(Math.max(0, acct.number.length() - 4));
            acct.idFormatted = str(a, "id_formatted", "*" + last4);
            acct.subtype = str(a, "subtype", "");
            acct.category = str(a, "category", "deposit");
            acct.hidden = a.has("hidden") && a.get("hidden").getAsBoolean();
            acct.balance = new BigDecimal(a.get("balance").getAsString());
            if (a.has("attributes")) {
                acct.attributes = a.getAsJsonObject("attributes");
            }
            if (a.has("transactions")) {
                for (JsonElement te : a.getAsJsonArray("transactions")) {
                    JsonObject t = te.getAsJsonObject();
                    Txn txn = new Txn(bank.newId("T"), today.minusDays(t.get("days_ago").getAsLong()),
                            t.get("description").getAsString(), new BigDecimal(t.get("amount").getAsString()),
                            str(t, "type", null), t.has("pending") && t.get("pending").getAsBoolean());
                    txn.checkNumber = str(t, "check_number", null);
                    txn.memo = str(t, "memo", null);
                    txn.checkImage = str(t, "check_image", null);
                    txn.depositKey = str(t, "deposit_key", null);
                    acct.transactions.add(txn);
                }
            }
            if (a.has("statements")) {
                for (JsonElement se : a.getAsJsonArray("statements")) {
                    JsonObject s = se.getAsJsonObject();
                    acct.statements.add(new StatementServices.Statement(s.get("id").getAsString(),
                            YearMonth.from(today).minusMonths(s.get("months_ago").getAsLong())));
                }
            }
            acct.computeRunningBalances();
            bank.accounts.put(acct.number, acct);
        }
        if (seed.has("check_images")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("check_images").entrySet()) {
                JsonObject sides = e.getValue().getAsJsonObject();
                bank.checkImages.put(e.getKey(), new byte[][]{Base64.getDecoder().decode(sides.get("front").getAsString()),
                        Base64.getDecoder().decode(sides.get("back").getAsString())});
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.uid = u.get("uid").getAsString();
            user.password = str(u, "password", null);
            user.firstName = str(u, "first_name", "");
            user.lastName = str(u, "last_name", "");
            user.email = str(u, "email", "");
            user.customerNumber = str(u, "customer_number", null);
            user.statementDelivery = str(u, "statement_delivery", "paper");
            if (u.has("payees")) {
                user.payees = u.getAsJsonArray("payees");
            }
            if (u.has("internal_p2p_payees")) {
                user.internalP2pPayees = u.getAsJsonArray("internal_p2p_payees");
            }
            if (u.has("p2p_payees")) {
                P2pServices.load(bank, user.uid, u.getAsJsonArray("p2p_payees"));
            }
            if (u.has("c2c_payees")) {
                C2cServices.load(bank, user.uid, u.getAsJsonArray("c2c_payees"));
            }
            if (u.has("full_p2p_payees")) {
                FullP2pServices.load(bank, user.uid, u.getAsJsonArray("full_p2p_payees"));
            }
            if (u.has("external_accounts")) {
                for (JsonElement x : u.getAsJsonArray("external_accounts")) {
                    bank.externalAccounts.add(A2aServices.external(user.uid, x.getAsJsonObject()));
                }
            }
            if (u.has("security_question")) {
                JsonObject q = u.getAsJsonObject("security_question");
                user.questionId = q.get("id").getAsString();
                user.question = q.get("question").getAsString();
                user.answer = q.get("answer").getAsString();
            }
            user.askQuestion = u.has("ask_question") && u.get("ask_question").getAsBoolean();
            user.termsAccepted = !u.has("terms_accepted") || u.get("terms_accepted").getAsBoolean();
            if (u.has("accounts")) {
                for (JsonElement n : u.getAsJsonArray("accounts")) {
                    Account acct = bank.accounts.get(n.getAsString());
                    if (acct == null) {
                        throw new IOException("seed: user " + user.uid + " names unknown account " + n);
                    }
                    acct.owner = user.uid;
                    user.accounts.add(acct.number);
                }
            }
            if (u.has("favorite_locations")) {
                u.getAsJsonArray("favorite_locations").forEach(id -> user.favoriteLocations.add(id.getAsString()));
            }
            if (u.has("loyalty")) {
                JsonObject l = u.getAsJsonObject("loyalty");
                user.loyalty = new User.Loyalty();
                user.loyalty.points = l.get("points").getAsInt();
                user.loyalty.verified = l.has("verified") && l.get("verified").getAsBoolean();
                user.loyalty.email = str(l, "email", user.email);
                LoyaltyServices.load(bank, user.loyalty, l);
            }
            bank.users.put(user.uid.toLowerCase(Locale.US), user);
            if (u.has("business")) {
                bank.businesses.put(user.uid, BusinessPaymentServices.load(bank, user, u.getAsJsonObject("business")));
            }
        }
        if (seed.has("internal_p2p_payments")) {
            InternalP2pServices.load(bank, seed.getAsJsonArray("internal_p2p_payments"));
        }
        if (seed.has("loan_payments")) {
            LoanServices.load(bank, seed.getAsJsonArray("loan_payments"));
        }
        if (seed.has("ralrovel")) {
            RalroVelServices.load(bank, seed.getAsJsonObject("ralrovel"));
        }
        if (seed.has("picture_payees")) {
            PicturePayServices.load(bank, seed.getAsJsonArray("picture_payees"));
        }
        if (seed.has("deposits")) {
            for (JsonElement e : seed.getAsJsonArray("deposits")) {
                JsonObject o = e.getAsJsonObject();
                DepositServices.Deposit d = new DepositServices.Deposit();
                d.id = o.get("id").getAsString();
                d.account = bank.accounts.get(o.get("account").getAsString());
                d.uid = d.account.owner;
                d.amount = new BigDecimal(o.get("amount").getAsString());
                d.date = today.minusDays(o.get("days_ago").getAsLong());
                d.checkNumber = str(o, "check_number", null);
                d.front = bank.checkImages.get(d.id)[0];
                d.back = bank.checkImages.get(d.id)[1];
                bank.deposits.add(d);
            }
        }
        return bank;
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    public User user(String uid) {
        return uid == null ? null : users.get(uid.trim().toLowerCase(Locale.US));
    }

    public Account account(String number) {
        return number == null ? null : accounts.get(number);
    }

    public List<Account> accountsOf(User user) {
        List<Account> list = new ArrayList<>();
        for (String n : user.accounts) {
            list.add(accounts.get(n));
        }
        return list;
    }

    public Device device(String did, boolean create) {
        if (did == null || did.isEmpty()) {
            return null;
        }
        Device d = devices.get(did);
        if (d == null && create) {
            d = new Device();
            d.did = did;
            devices.put(did, d);
        }
        return d;
    }

    /** A new session; token is the login session it descends from (null: it is a login itself). */
    public Session openSession(User user, String did, String kind, String token) {
        Session s = new Session();
        s.id = UUID.randomUUID().toString().replace("-", "");
        s.uid = user.uid;
        s.did = did;
        s.kind = kind;
        s.token = token != null ? token : s.id;
        s.created = s.lastSeen = System.currentTimeMillis();
        sessions.put(s.id, s);
        return s;
    }

    /** The session of that id if it is alive (and marks it used), else null. */
    public Session liveSession(String id) {
        Session s = id == null ? null : sessions.get(id);
        long now = System.currentTimeMillis();
        if (s == null || now - s.lastSeen > sessionTimeoutMillis) {
            return null;
        }
        s.lastSeen = now;
        return s;
    }

    /** Logout: the session and the SmartText token of its login are gone. */
    public boolean closeSession(String id) {
        Session s = sessions.remove(id);
        if (s == null) {
            return false;
        }
        smartTextTokens.remove(s.token);
        return true;
    }
}

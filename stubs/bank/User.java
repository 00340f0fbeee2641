// Stand-in for the bank's servers: one online-banking user with credentials and profile.
package bank;

import com.google.gson.JsonArray;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class User {
    public String uid;
    /** Null for a customer who has not registered for online banking yet (login answers 211). */
    public String password;
    public String firstName;
    public String lastName;
    public String email;
    public String customerNumber;
    public String questionId;
    public String question;
    public String answer;
    /** When true, a device that has not answered the security question yet gets it (reply 202). */
    public boolean askQuestion;
    /** False until the user accepts the global terms (createsession then sends globaltc "true"). */
    public boolean termsAccepted;
    public LocalDateTime lastLogin;
    /** Account numbers in the user's order. */
    public final List<String> accounts = new ArrayList<>();
    /** Bill payees as the app reads them: id, name, nickname, accountNumber. */
    public JsonArray payees = new JsonArray();
    /** Internal person-to-person recipients as the app reads them: id, firstName, lastName, nickname, accountNumber, accountType. */
    public JsonArray internalP2pPayees = new JsonArray();
    /** Ids of the branches and ATMs the user keeps as favourites. */
    public final Set<String> favoriteLocations = new LinkedHashSet<>();
    /** Rewards programme; null when the user is not enrolled. */
    public Loyalty loyalty;
    /** How statements are delivered: "estatement" or "paper". */
    public String statementDelivery;

    public boolean mustRegister() {
        return password == null;
    }

    public static final class Loyalty {
        public int points;
        public boolean verified;
        public String email;
        /** Ids of the Buzz Points offers the user saved, in the order saved. */
        public final Set<String> savedOffers = new LinkedHashSet<>();
        /** The mobile number given at sign-up. */
        public String phone;
        /** Points earned and spent. */
        public final List<LoyaltyServices.Activity> activities = new ArrayList<>();
        /** Rewards bought with points, oldest first. */
        public final List<LoyaltyServices.Redemption> redemptions = new ArrayList<>();
    }
}

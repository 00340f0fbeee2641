// Stand-in for the bank's servers: one payment from a user's account to a payee (a bill payee or another customer).
package bank;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;

public final class Payment {
    public String id;
    public String uid;
    /** The payee as the app reads it. */
    public JsonObject payee;
    public Account from;
    public BigDecimal amount;
    /** The day it is sent on. */
    public LocalDate date;
    public String frequency;
    /** How many payments a recurring one makes, or the day it ends; null for neither. */
    public Integer count;
    public LocalDate endDate;
    public String memo;
    /** Booked: it moved the money; otherwise it waits for its date. */
    public boolean done;
}

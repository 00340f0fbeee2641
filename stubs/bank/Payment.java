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
    /** Bill pay recurrence: the frequency id (null or a one-time id: once), how it ends, payments left, last day. */
    public String frequency;
    public String termination;
    public Integer remaining;
    public LocalDate endDate;
    /** iPay: the day of the period a recurring payment is sent on (recurring_params). */
    public String frequencyParams;
    /** How many payments a recurring one makes, or the day it ends; null for neither. */
    public Integer count;
    public String memo;
    /** Booked: it moved the money; otherwise it waits for its date. */
    public boolean done;
}

package e.f.f.j.transaction;

import e.f.f.j.transaction.FilterItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Mutable transaction record that exposes amount, fee, date, status and type through FilterItem.
 * Its items list holds extra key-value details.
 */
public class Transaction implements FilterItem {
    public Calendar date;
    public String description;
    public BigDecimal amount;
    public BigDecimal fee;
    /**
     * total is stored on its own and is not computed from amount and fee here.
     */
    public BigDecimal total;
    public String status;
    public String type;
    public String referenceId;
    public ArrayList<KeyValue> items;

    @Override public BigDecimal getAmount() {
        return amount;
    }

    @Override public BigDecimal getFee() {
        return fee;
    }

    @Override public Calendar getDate() {
        return date;
    }

    /**
     * The stored status and type strings are returned typed as Object.
     */
    @Override public Object getStatus() {
        return status;
    }

    @Override public Object getType() {
        return type;
    }
}

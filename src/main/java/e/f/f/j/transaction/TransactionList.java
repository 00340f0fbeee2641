package e.f.f.j.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups transactions under a group id that may be null.
 */
public class TransactionList {
    public final String groupId;
    public final List<Transaction> transactions;

    public TransactionList() {
        this.groupId = null;
        this.transactions = new ArrayList<>();
    }

    /**
     * The given list is stored as passed, so later changes to it show through this object.
     */
    public TransactionList(String groupId, List<Transaction> transactions) {
        this.groupId = groupId;
        this.transactions = transactions;
    }
}

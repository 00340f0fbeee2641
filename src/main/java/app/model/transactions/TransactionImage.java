package app.model.transactions;

import java.io.Serializable;

/**
 * An image attached to a transaction, as the Base64 text the server sent.
 */
public class TransactionImage implements Serializable {
	public String image;
}

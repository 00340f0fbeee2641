/*
 * Serializable wrapper around a list of contacts.
 */
package app.model.product;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactList implements Serializable {
    public ArrayList<Contact> contacts;
}

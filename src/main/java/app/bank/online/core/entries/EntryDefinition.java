package app.bank.online.core.entries;

import java.io.Serializable;

/**
 * The definition of a kind of person-to-person entry.
 */
public class EntryDefinition implements Serializable {
}

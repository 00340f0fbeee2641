/*
 * Serializable wrapper around a list of statements.
 */
package app.model.account;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class StatementList implements Serializable {

    public List<Statement> statements;

}

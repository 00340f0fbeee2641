/*
 * Serializable user summary: id, names, email, lock state and failed login count.
 */
package payments.model;

import java.io.Serializable;

public class UserProfile implements Serializable {
    public String id;
    public String firstName;
    public String lastName;
    public String email;
    public boolean isLocked;
    public int invalidLoginCount;
}

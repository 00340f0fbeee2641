package app.idling;

/**
 * The ways a user can log in.
 */
public enum LoginType {
    PASSWORD("Password"),
    FINGERPRINTLOGIN("Fingerprint"),
    AUTOLOGIN("Automatic login");

    public final String label;

    LoginType(String label) {
        this.label = label;
    }

    /** The stored form of a type. */
    public static String toKey(LoginType type) {
        return type.name();
    }

    public static LoginType fromString(String key) {
        return LoginType.valueOf(key);
    }

    public static LoginType fromCredential(String key) {
        return fromString(key);
    }

    @Override
    public String toString() {
        return label;
    }
}

package core.model.transfers;

/**
 * How fast an account-to-account transfer is delivered.
 */
public enum ServiceType {
    STANDARD("standard"),
    EXPRESS("express");

    /** The value the a2a services use. */
    public final String code;

    ServiceType(String code) {
        this.code = code;
    }

    /**
     * The type with the given service code, or null for an unknown or missing code.
     */
    public static ServiceType fromCode(String code) {
        for (ServiceType type : values()) {
            if (type.code.equalsIgnoreCase(code)) {
                return type;
            }
        }
        return null;
    }
}

package app.core.data.model.payments.mapping;

/**
 * Translates between the business-payment services' terminate conditions (UntilCanceled,
 * UntilTotalPayments, UntilEndDate) and the app's termination type ids (UntilCanceled,
 * UntilTotalTransfersMade, UntilButNotAfterDate). Other values pass through unchanged.
 */
public final class TerminateConditionMapper {

    private static final String[][] PAIRS = {
            {"UntilTotalPayments", "UntilTotalTransfersMade"},
            {"UntilEndDate", "UntilButNotAfterDate"},
    };

    private TerminateConditionMapper() {
    }

    /** The service's condition for an app termination type id. */
    public static String mapTerminateCondition(String typeId) {
        for (String[] pair : PAIRS) {
            if (pair[1].equals(typeId)) {
                return pair[0];
            }
        }
        return typeId;
    }

    public static String toTerminateCondition(String typeId) {
        return mapTerminateCondition(typeId);
    }

    /** The app termination type id for a service's condition. */
    public static String toTerminationTypeId(String condition) {
        for (String[] pair : PAIRS) {
            if (pair[0].equals(condition)) {
                return pair[1];
            }
        }
        return condition;
    }

    public static String mapId(String condition) {
        return toTerminationTypeId(condition);
    }
}

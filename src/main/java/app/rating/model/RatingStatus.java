package app.rating.model;

/**
 * Status of current rating data
 */

public enum RatingStatus {
    /**
     * RatingManager emits this each time both rating thresholds are met.
     */
    STATUS_RATING_NEEDED
};

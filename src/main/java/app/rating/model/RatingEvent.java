package app.rating.model;

/**
 * Types of events that impact the rating workflow
 */
public enum RatingEvent {
    /**
     * USER_PROMPTED is emitted only after a positive answer in the rating dialog.
     */
    RATING_EVENT_USER_PROMPTED,
    RATING_EVENT_QUALIFYING_ACTION_OCCURRED
};

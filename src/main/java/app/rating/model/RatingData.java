package app.rating.model;

import java.util.Date;

/**
 * Holds data relevant to rating/review workflow
 */
public class RatingData {
    /**
     * Counters start at 0. startDate stays null until a prompt is recorded.
     */
    public int requestCountTotal = 0;
    public int requestCountForVersion = 0;
    public int eventCount = 0;
    public Date startDate;
    public String lastRated;
}

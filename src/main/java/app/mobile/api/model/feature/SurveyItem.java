package app.mobile.api.model.feature;

import java.io.Serializable;

/**
 * A survey message of the marketing reply.
 */
public class SurveyItem implements Serializable {
}

/*
 * Empty marker interface; the presenter casts its prompt to RatingPrompt.
 */
package app.rating;

public interface RatingPromptContract {

}

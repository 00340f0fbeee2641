package app.rating;

/**
 *  Interface to manage rating app flow
 */
public interface RatingStore {

}

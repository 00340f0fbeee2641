package app.history.listener;

/** Loads one more page of a history tab. */
public interface PageLoader {

    /** @param page the page number, from 0; @param pageSize the number of items a page holds */
    void load(int page, int pageSize);

    /** The same as {@link #load} (what the pager calls). */
    default void loadPage(int page, int pageSize) {
        load(page, pageSize);
    }
}

package app.cards.control;

import java.util.List;

import rx.Observable;

/**
 * Gives the card lists their data source: the cards of the bank card repository.
 */
public final class ContentFragmentFactory {

    private static final ContentFragmentFactory INSTANCE = new ContentFragmentFactory();

    /** Loads the cards, bound by the caller's lifecycle transformer. */
    public static final class Repository {
        public Observable<List<Item>> loadItems(Observable.Transformer<List<Item>, List<Item>> lifecycle) {
            return BankCardRepository.getInstance().loadCards().compose(lifecycle);
        }
    }

    private final Repository repository = new Repository();

    public static ContentFragmentFactory instance() {
        return INSTANCE;
    }

    public Repository getRepository() {
        return repository;
    }
}

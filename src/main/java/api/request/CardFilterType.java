package api.request;

import api.request.params.RequestParams;

/**
 * The card control services.
 */
public class CardFilterType extends BaseRequest {

    /** The card limits that can be switched on and off. */
    public enum CardFilterCategory {
        PURCHASING_LIMIT,
        ATM_LIMIT,
        FOREIGN_TRANSACTIONS
    }

    public CardFilterType(RequestParams params) {
        super(params);
    }
}

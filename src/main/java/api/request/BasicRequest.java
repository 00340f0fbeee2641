package api.request;

import api.request.params.RequestParams;

/**
 * A basic request is just a subclass of {@code BaseRequest} with no additional functionality.
 */
public class BasicRequest extends BaseRequest {

    /**
     * All request setup comes from params through BaseRequest.
     */
    public BasicRequest(RequestParams params) {
        super(params);
    }
}

/*
 * Adds a typed item list to the envelope reply of ApiResponse2; each constructor fills the
 * envelope through super first, then sets items.
 */
package app.core.api.model.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A reply whose payload was read into a list of items.
 */
public class ApiResponse<T> extends ApiResponse2 {

    public List<T> items;

    public ApiResponse(Map<String, String> values, boolean includeBody) {
        super(values, includeBody);
        items = new ArrayList<T>();
    }

    /**
     * Sets includeBody to false, so the body is not passed on to the screen.
     */
    public ApiResponse(Map<String, String> values, List<T> items) {
        super(values, false);
        this.items = items;
    }

    public ApiResponse(ApiResponse2 response, List<T> items) {
        super(response);
        this.items = items;
    }
}

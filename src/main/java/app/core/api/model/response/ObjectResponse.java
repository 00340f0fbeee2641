/*
 * Holds a reply whose payload was read into the single object in data, which getValue returns.
 * Every constructor leaves the inherited items list empty.
 */
package app.core.api.model.response;

import java.util.ArrayList;
import java.util.Map;

/**
 * A reply whose payload was read into one object.
 */
public class ObjectResponse<T> extends ApiResponse<T> {

    public T data;

    public ObjectResponse(Map<String, String> values, boolean includeBody, T data) {
        super(values, includeBody);
        this.data = data;
    }

    public ObjectResponse(Map<String, String> values, T data) {
        this(values, false, data);
    }

    /**
     * Takes the other reply's values, code and extras through ApiResponse2's copy constructor.
     */
    public ObjectResponse(ApiResponse2 response, T data) {
        super(response, new ArrayList<T>());
        this.data = data;
    }

    public T getValue() {
        return data;
    }
}

package app.core.data.model.options;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * How to open a page the server names: url, method (GET, POST or EXTERNAL), headers and the
 * form parameters of a POST, or ready html.
 */
public class RequestOptions implements Serializable {

    public String url;
    public String method;
    public String html;
    public Map<String, String> headers = new HashMap<>();
    public Map<String, String> params = new HashMap<>();
}

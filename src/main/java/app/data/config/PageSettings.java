package app.data.config;

import java.util.Map;

/**
 * A web page to open: its reference and the form values posted to it (none for a GET).
 */
public class PageSettings {

    public String key;
    public Map<String, String> values;
}

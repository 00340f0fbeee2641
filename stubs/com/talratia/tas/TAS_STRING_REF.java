// Stand-in for the Talratia TAS risk SDK: in/out string value.
package com.talratia.tas;

public class TAS_STRING_REF {

    private String value;

    public String get_value() {
        return value;
    }

    public void set_value(String value) {
        this.value = value;
    }
}

// Stand-in for the Talratia TAS risk SDK: in/out long value.
package com.talratia.tas;

public class TAS_LONG_REF {

    private long value;

    public long get_value() {
        return value;
    }

    public void set_value(long value) {
        this.value = value;
    }
}

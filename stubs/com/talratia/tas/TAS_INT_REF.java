// Stand-in for the Talratia TAS risk SDK: out-parameter that receives an int.
package com.talratia.tas;

public class TAS_INT_REF {

    private final long pointer = e_2.register(this);
    int value;

    public long a() {
        return pointer;
    }

    public int get_value() {
        return value;
    }
}

// Stand-in for the Talratia TAS risk SDK: out-parameter that receives an SDK object.
package com.talratia.tas;

public class TAS_OBJECT_REF {

    private final long pointer = e_2.register(this);
    TAS_OBJECT value;

    public long a() {
        return pointer;
    }

    public long getPointer() {
        return pointer;
    }

    public TAS_OBJECT get_value() {
        return value;
    }
}

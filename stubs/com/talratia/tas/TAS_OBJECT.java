// Stand-in for the Talratia TAS risk SDK: handle of an SDK object.
package com.talratia.tas;

public class TAS_OBJECT {

    private final long pointer;

    public TAS_OBJECT(long pointer) {
        this.pointer = pointer;
    }

    public long a() {
        return pointer;
    }

    public long getPointer() {
        return pointer;
    }
}

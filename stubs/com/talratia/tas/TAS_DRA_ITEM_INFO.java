// Stand-in for the Talratia TAS risk SDK: one risk item of a device risk assessment.
package com.talratia.tas;

import java.util.Date;

public class TAS_DRA_ITEM_INFO {

    String itemName;
    int itemValue;
    String itemValueTag;
    String additionalData;
    Date lastCalculated;
    TAS_OBJECT itemObject;

    /** The native address of the structure; the stand-in fills the Java object directly. */
    public static long a(TAS_DRA_ITEM_INFO info) {
        return info == null ? 0L : e_2.register(info);
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemValue() {
        return itemValue;
    }

    public String getItemValueTag() {
        return itemValueTag;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public Date getLastCalculated() {
        return lastCalculated;
    }

    public TAS_OBJECT getItemObject() {
        return itemObject;
    }
}

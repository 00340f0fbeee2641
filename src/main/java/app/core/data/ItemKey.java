package app.core.data;

/**
 *  when used as key inside a map, it creates a key based on item code and it's variant.
 */
public final class ItemKey {
    public String code;
    public String label;
    public String variant;

    public ItemKey(String code, String label, String variant) {
        this.code = code;
        this.label = label;
        this.variant = variant;
    }

    /**
     * Keys match on code and variant only, so two keys differing just in label are equal. code
     * must be non-null here and in hashCode.
     */
    @Override
    public boolean equals(Object object) {
        //Same instance
        if (this == object) {
            return true;
        }

        //object is not an ItemKey
        if (!(object instanceof ItemKey)) {
            return false;
        }

        ItemKey targetRecord = (ItemKey) object;

        //code differs
        if (!this.code.equals(targetRecord.code)) {
            return false;
        }

        //variant differ
        if (this.variant != null) {
            // A non-null variant must equal the other variant; a null on the other side gives
            // false.
            return this.variant.equals(targetRecord.variant);
        } else {
            //targetRecord variant must be null to ensure equality
            if (targetRecord.variant != null) {
                return false;
            }
        }

        //all checks pass
        return true;
    }

    /**
     * Hash based on the code and the optional variant; the label is not part of the key.
     */
    @Override
    public int hashCode() {
        int hashCode = code.hashCode();
        // Example: code hash 7 and a null variant give 7 * 31 + 0 = 217.
        hashCode *= 31;

        hashCode += (variant != null ? variant.hashCode() : 0);

        return hashCode;
    }

}

package app.core.screens.loans.form;

/**
 * How one field of the loan transfer form is offered: editable, hidden, required, and the longest
 * text it takes (0 for no limit).
 */
public class LoanFormOption {
    public boolean editable = true;
    public boolean hidden;
    public boolean required;
    public int maxLength;

    public LoanFormOption(boolean editable, boolean hidden, boolean required, int maxLength) {
        this.editable = editable;
        this.hidden = hidden;
        this.required = required;
        this.maxLength = maxLength;
    }
}

package app.core.api.model.billpay;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.core.api.model.option.NamedOption;

/**
 * An iPay bill payment, as listed in billpaymentHistory, and the payment the create screen submits
 * (the recurring* fields and accountNumber are what createbillpayment/updatebillpayment send).
 */
public class BillPayment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public BigDecimal amount;
    public String payeeId;
    public String payeeName;
    public String payeeAccountNumber;
    public String sourceAccountId;
    public String sourceAccountNumber;
    public String paymentType;
    public String status;
    /** The frequency, with the parameters it takes. */
    public Frequency schedule;
    /** The chosen value of each of schedule.options, at the same index. */
    public List<String> scheduleValues = new ArrayList<>();
    public NamedOption endCondition;
    public String paymentCount;
    public Date sendDate;
    public Date deliveryDate;
    public Date endDate;
    public String memo;
    public String notice;
    public boolean pending;
    public boolean recurring;
    public boolean editable;
    public boolean nextEditable;
    public boolean cancelable;
    public boolean nextPaymentDeletable;

    // What a submitted payment carries.
    public String accountNumber;
    public String recurringFrequency;
    public String recurringCount;
    public Date recurringStartDate;
    public Date recurringEndDate;

    public String getPayeeName() {
        return payeeName;
    }
}

/*
 * One step in a transfer's workflow, with an id, the stage it represents, and the category options
 * offered at that stage.
 */
package e.f.f.j.transfers;

import java.io.Serializable;
import java.util.List;

public class Workflow implements Serializable {
    public String id;
    public WorkflowStep step;
    public List<Category> options;

    public enum WorkflowStep {
        MERCHANT,
        ACCOUNT_CONFIRMATION,
        ACCOUNT_ADDRESS_PHONE,
        ADD_DELIVERY_METHOD,
        UPDATE_DELIVERY_METHOD,
        DONE
    }
}

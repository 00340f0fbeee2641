/*
 * Serializable schedule record with its dates kept as raw strings, plus optional tags and
 * attachments.
 */
package app.schedule.model;

import java.io.Serializable;
import java.util.List;

public class ScheduleRecord implements Serializable {
    public String type;
    public String status;
    public String startDate;
    public String endDate;
    public String title;
    public String description;
    /**
     * Both lists default to null, not empty.
     */
    public List<String> tags = null;
    public List<ScheduleAttachment> attachments;

}

/*
 * Serializable holder for one attachment's name, url and MIME type.
 */
package app.schedule.model;

import java.io.Serializable;

public class ScheduleAttachment implements Serializable {
    public String name;
    public String url;
    public String mimeType;

}

package vn.dalrarix.VOALearningEnglish.model;

import java.io.Serializable;

/**
 * What a push message points at: its format ("article" or "video") and the content id, handed to
 * the older Home as the "info" extra.
 */
public class NotificationPayload implements Serializable {
    private static final long serialVersionUID = 1L;

    public String format;
    public int contentId;
    /** The id the notification is posted under. */
    public int notificationId;

    public NotificationPayload(String format, int contentId, int notificationId) {
        this.format = format;
        this.contentId = contentId;
        this.notificationId = notificationId;
    }
}

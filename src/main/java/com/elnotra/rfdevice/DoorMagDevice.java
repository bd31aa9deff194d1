package com.elnotra.rfdevice;

import java.util.Date;

/**
 * A door magnet or detector caught by a gateway, with the state of its alarm list: when it last
 * fired, how many alarms are unread and the text of its alarm notice.
 */
public class DoorMagDevice extends RfDevice {

    private Date lastDate;
    private int warningCount;
    private String noticeContent;

    public Date getLastDate() {
        return lastDate;
    }

    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public void setWarningCount(int warningCount) {
        this.warningCount = warningCount;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }
}

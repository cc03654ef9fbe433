package com.zendemex.base.bean.report;

/**
 * App state report: 0 started, 1 went to the background, 2 came to the foreground.
 */
public class DeviceReportBean {
    public int status;

    public DeviceReportBean(int status) {
        this.status = status;
    }
}

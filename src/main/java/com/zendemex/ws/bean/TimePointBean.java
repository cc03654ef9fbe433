/*
 * A time value as a long with a flag saying whether it is shown.
 */
package com.zendemex.ws.bean;

public class TimePointBean {
    public long timeLong;
    public boolean isShow;

    public TimePointBean(long timeLong, boolean isShow) {
        this.timeLong = timeLong;
        this.isShow = isShow;
    }
}

/*
 * Carries a name, a start and end time and an isContinue value, all as strings, set together by
 * the constructor with no checks or conversions.
 */
package com.zendemex.ws.bean;

public class OtherTogetherPlatformInfosParser {
    public String name;
    public String startTime;
    public String endTime;
    public String isContinue;

    public OtherTogetherPlatformInfosParser(String name, String startTime, String endTime, String isContinue) {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isContinue = isContinue;
    }
}

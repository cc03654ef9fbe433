package com.zendemex.base.bean;

/**
 * One education entry; times are millisecond strings and id -1 marks a new entry.
 */
public class EducationsParser {
    public String schoolName;
    public String majorName;
    public String degree;
    public String startTime;
    public String endTime;
    public int id;

    public EducationsParser(String schoolName, String majorName, String degree, String startTime,
                            String endTime, int id) {
        this.schoolName = schoolName;
        this.majorName = majorName;
        this.degree = degree;
        this.startTime = startTime;
        this.endTime = endTime;
        this.id = id;
    }
}

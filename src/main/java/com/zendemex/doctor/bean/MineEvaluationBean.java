package com.zendemex.doctor.bean;

/**
 * The doctor's own evaluation: score, text, and whether it may still be edited or deleted (with
 * the reason shown when not).
 */
public class MineEvaluationBean {

    public Double score;
    public String content;
    public Integer isCanUpdate;
    public String updateDes;
    public Integer isCanDelete;
    public String deleteDes;
}

package com.zendemex.doctor.bean;

/**
 * An evaluation written by a user: who, score, text and when (ms).
 */
public class OtherEvaluationBean {

    public User user;
    public Double score;
    public String content;
    public Long createTime;

    public static class User {

        public String avatar;
        public String nickName;
    }
}

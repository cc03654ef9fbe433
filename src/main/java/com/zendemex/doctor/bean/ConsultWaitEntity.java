package com.zendemex.doctor.bean;

/**
 * The consult waiting room: the doctor, the user and the booked service.
 */
public class ConsultWaitEntity {

    public User doctor;
    public User user;
    public ServiceInfo serviceInfo;

    /**
     * The booked service: serviceType 1 voice, else video; times is the ms left before it starts,
     * surplusDuration the time left, ifAllowEnter 1 when the room may be entered.
     */
    public static class ServiceInfo {

        public long surplusDuration;
        public int serviceType;
        public int ifAllowEnter;
        public String startTime;
        public long times;
    }
}

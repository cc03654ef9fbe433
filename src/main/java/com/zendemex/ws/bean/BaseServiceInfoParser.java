/*
 * Groups service types, each with its list of other modes, long-service items and a notice string.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class BaseServiceInfoParser {
    public List<ServiceType> serviceTypes;
    public List<DoctorLongServiceItemParser> longServiceList;
    public String notice;

    public static class ServiceType {
        public List<ServiceOtherModeParser> serviceOthers;
    }
}

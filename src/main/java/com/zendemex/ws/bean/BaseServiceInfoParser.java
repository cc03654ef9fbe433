package com.zendemex.ws.bean;

import java.util.List;

public class BaseServiceInfoParser {
    public List<ServiceType> serviceTypes;

    public static class ServiceType {
        public List<ServiceOtherModeParser> serviceOthers;
    }
}

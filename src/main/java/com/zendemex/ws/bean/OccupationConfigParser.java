/*
 * Three string lists: certificates, service duration types and educations.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class OccupationConfigParser {
    public List<String> certificates;
    public List<String> serviceDurationTypes;
    public List<String> educations;
}

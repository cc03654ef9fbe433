/*
 * One certificate: its name, number and list of image URLs, all set by the constructor. The list
 * is stored as the reference passed in.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class CertificatesParser {
    public String name;
    public String number;
    public List<String> certificateUrl;

    public CertificatesParser(String name, String number, List<String> certificateUrl) {
        this.name = name;
        this.number = number;
        this.certificateUrl = certificateUrl;
    }
}

/*
 * Pairs a record name with a list of certificate URLs, both set through the constructor.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class RecordParser {
    public String recordName;
    public List<String> certificateUrl;

    public RecordParser(String recordName, List<String> certificateUrl) {
        this.recordName = recordName;
        this.certificateUrl = certificateUrl;
    }
}

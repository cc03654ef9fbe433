/*
 * A diagnosis name with its code, each readable through a getter.
 */
package com.zendemex.ws.bean;

public class SearchListDiagnosis {
    public String name;
    public String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}

/*
 * A withdrawal rule entry: a title and its content text.
 */
package com.zendemex.ws.bean;

public class WithdrawalRulesResponseParser {
    public String title;
    public String content;
}

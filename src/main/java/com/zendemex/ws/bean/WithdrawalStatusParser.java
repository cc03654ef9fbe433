/*
 * One withdrawal status step: date and time strings plus int isSelect and status.
 */
package com.zendemex.ws.bean;

public class WithdrawalStatusParser {
    public String date;
    public String time;
    public int isSelect;
    public int status;
}

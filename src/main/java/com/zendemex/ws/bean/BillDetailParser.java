package com.zendemex.ws.bean;

import com.zendemex.doctor.bean.CoversBean;

import java.util.List;

/** One account record: who, what, amount and direction (transferType 1 = out), its detail rows and withdrawal progress. */
public class BillDetailParser {
    public List<CoversBean> covers;
    public String event;
    public double amount;
    public int transferType;
    public List<EntryParser> entryList;
    public List<WithdrawalStatusParser> withdrawalStatusList;
}

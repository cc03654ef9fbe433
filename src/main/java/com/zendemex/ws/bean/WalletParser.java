/*
 * Holds one amount as a double.
 */
package com.zendemex.ws.bean;

public class WalletParser {
    public double amount;
}

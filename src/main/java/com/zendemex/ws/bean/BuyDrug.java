/*
 * One drug line: image, title, store price as text, scheme, an isChufang flag and quantity.
 */
package com.zendemex.ws.bean;

public class BuyDrug {
    public String headPic;
    public String productTitle;
    public String storePrice;
    public String drugDetailScheme;
    public boolean isChufang;
    public int quantity;
}

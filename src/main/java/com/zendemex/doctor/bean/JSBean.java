package com.zendemex.doctor.bean;

/**
 * The scale test offer a web page shows: status 1 to buy, 2 or 3 to test, 4 hidden; info holds the
 * prices and counts.
 */
public class JSBean {

    public int status;
    public Info info;

    public int getStatus() {
        return status;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Prices of the scale test (discountStatus 1 discounted, 2 free for a time), payType 0 free,
     * testNum people tested, scaleSubjectNum questions.
     */
    public static class Info {

        public int discountStatus;
        public double discountPrice;
        public double price;
        public int payType;
        public int testNum;
        public int scaleSubjectNum;

        public int getDiscountStatus() {
            return discountStatus;
        }

        public double getDiscountPrice() {
            return discountPrice;
        }

        public double getPrice() {
            return price;
        }

        public int getPayType() {
            return payType;
        }

        public int getTestNum() {
            return testNum;
        }

        public int getScaleSubjectNum() {
            return scaleSubjectNum;
        }
    }
}

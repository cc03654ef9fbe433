/*
 * Card 101 data holding just two strings: cover and scheme.
 */
package com.zendemex.doctor.data.bean;

public class Card101Bean {
    public String cover;
    public String scheme;
}

package com.zendemex.doctor.data.bean;

/**
 * Card 157: an invitation to write the case: title, tips and the scheme it opens; showType 0 or 2
 * shows it in the chat list preview.
 */
public class Card157Bean {

    public String title;
    public String tips;
    public String scheme;
    public int showType;
}

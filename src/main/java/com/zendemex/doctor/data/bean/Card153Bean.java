package com.zendemex.doctor.data.bean;

import java.util.List;

/**
 * Card 153: a patient's case sent in chat: name, description, picture urls and the scheme it opens.
 */
public class Card153Bean {

    public String name;
    public String desc;
    public List<String> pictures;
    public String scheme;
}

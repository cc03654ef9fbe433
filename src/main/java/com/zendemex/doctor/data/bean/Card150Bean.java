package com.zendemex.doctor.data.bean;

/**
 * Card 150: the patient of a chat: name, gender (1 male), age and phone.
 */
public class Card150Bean {

    public String name;
    public int gender;
    public int age;
    public String mobile;
}

package com.zendemex.doctor.data.bean;

public class Card150Bean {
    public String name;
    public String mobile;
    public int gender;
    public int age;
}

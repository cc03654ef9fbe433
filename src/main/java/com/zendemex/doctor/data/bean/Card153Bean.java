package com.zendemex.doctor.data.bean;

import java.util.List;

public class Card153Bean {
    public String name;
    public String desc;
    public String scheme;
    public List<String> pictures;
}

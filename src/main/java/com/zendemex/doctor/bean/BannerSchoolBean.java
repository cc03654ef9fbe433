package com.zendemex.doctor.bean;

import java.util.List;

/**
 * A banner: cover image and the scheme it opens.
 */
public class BannerSchoolBean {

    public List<CoversBean> covers;
    public String scheme;
}

package com.zendemex.doctor.bean;

import java.util.List;

/**
 * The visitor tag options: type, degree and role.
 */
public class UserTagBean {

    public List<CodeValueBean> userTypeArray;
    public List<CodeValueBean> userDegreeArray;
    public List<CodeValueBean> userRoleArray;
}

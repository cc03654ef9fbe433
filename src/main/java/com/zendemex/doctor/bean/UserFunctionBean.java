package com.zendemex.doctor.bean;

/**
 * The functions of the profile page.
 */
public class UserFunctionBean {
}

package com.zendemex.doctor.bean;

/**
 * The data of the app share.
 */
public class UniversityFeedNormalBean {
}

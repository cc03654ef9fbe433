package com.zendemex.doctor.bean;

/**
 * The CMS info of the settings page.
 */
public class SettingNumberBean {
}

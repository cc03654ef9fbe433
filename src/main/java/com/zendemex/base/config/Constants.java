package com.zendemex.base.config;

/**
 * Constants shared by the app; AppConstants extends it.
 */
public class Constants {
    /**
     * Member type of a doctor (MemberBean.type: 0 parent, 1 expert).
     */
    public static final int MEMBER_TYPE_DOCTOR = 1;
}

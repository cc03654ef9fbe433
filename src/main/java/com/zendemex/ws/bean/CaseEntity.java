/*
 * One case person: avatar, display name, user id, sex and age as ints, and order count.
 */
package com.zendemex.ws.bean;

import com.zendemex.base.bean.CoverBean;

public class CaseEntity {
    public CoverBean avatar;
    public String displayName;
    public String userId;
    public int sex;
    public int age;
    public int orderCount;
}

package com.zendemex.doctor.bean;

import java.util.List;

/**
 * A consultant's short profile: the member's user id, name, head picture and the viewer's follow state (1 following,
 * 3 mutual).
 */
public class ConsultantSimpleBean {
    public String userId;
    public String realName;
    public List<CoversBean> covers;
    public int follow;
}

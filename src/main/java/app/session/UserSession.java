/*
 * Keeps the logged-in member and the per-user remote config in a lazily created singleton, each
 * mirrored to UserDefaults as JSON under "member" and "member_config". setMember runs on login: it
 * requires an access token, pushes it to DeviceBean and persists the member. updateMember later
 * swaps in fresh profile data while carrying the token, update time and auth status over. logout
 * nulls the member and clears the stored keys, which is why updateMemberStatus, updateDoctorInfo
 * and updateAccessToken return early on a null member.
 */
package app.session;

import android.text.TextUtils;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.cache.UserDefaults;
import com.dubmic.basic.gson.GsonUtil;
import com.dubmic.basic.log.Log;
import com.google.gson.Gson;
import com.zendemex.base.bean.DoctorInfoBean;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.bean.SimpleDataBean;
import com.zendemex.base.bean.UserBean;
import com.zendemex.base.bean.UserRemoteConfigBean;
import com.zendemex.base.dao.CurrentData;

import app.consult.prefs.ChatPrefs;
import app.consult.prefs.LogUtil;

/**
 * Description : 用户信息
 */
public class UserSession {

    public static volatile UserSession sInstance;

    public MemberBean member;

    public static volatile UserRemoteConfigBean cachedUserConfig;

    /**
     * Double-checked locking; the volatile field ensures a thread that skips the lock sees a fully
     * constructed instance.
     */
    public static UserSession getInstance() {
        if (sInstance == null) {
            synchronized (UserSession.class) {
                if (sInstance == null)
                    sInstance = new UserSession();
            }
        }
        return sInstance;
    }

    public UserSession() {
        // 获取用户信息
        String memberString = UserDefaults.getInstance().getValue("member", "{}");
        // Strings shorter than 5 characters skip parsing: the default "{}" (length 2) and "null"
        // (length 4) both yield an empty MemberBean.
        if (memberString.length() < 5) {
            member = new MemberBean();
        } else {
            try {
                member = GsonUtil.createGson().fromJson(memberString, MemberBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                member = new MemberBean();
            }
        }

    }

    /**
     * 设置用户信息
     *
     * @param memberBean 需要保存的用户信息
     */
    public void setMember(MemberBean memberBean) {
        Log.d("userEvent","UserData ---"+ (memberBean == null ? null : memberBean.getDisplayId()));
        // A member without an access token is ignored, so nothing in memory or storage changes.
        if (memberBean == null || TextUtils.isEmpty(memberBean.getAccessToken())) {
            return;
        }
        memberBean.setUpdateTime(System.currentTimeMillis());
        member = memberBean;
        // roletype falls back to 0 when the member has no ext object.
        UserDefaults.getInstance().setValue("roletype", memberBean.getExtObj() != null ?
                memberBean.getExtObj().getRoleType() : 0);
        // Reads the token from member, so member must be assigned first.
        DeviceBean.getInstance().setAccessToken(member.getAccessToken());
        UserDefaults.getInstance().setValue("member", new Gson().toJson(memberBean));
    }

    /**
     * 获取用户配置信息
     *
     * @return UserRemoteConfigBean
     */
    public UserRemoteConfigBean getUserConfig() {
        // Same double-checked pattern as getInstance, locking on the class. A parse failure or a
        // null result both leave an empty UserRemoteConfigBean, so this never returns null.
        if (cachedUserConfig == null) {
            synchronized (UserSession.class) {
                if (cachedUserConfig == null) {
                    String userConfigString = UserDefaults.getInstance().getValue("member_config", "{}");
                    try {
                        cachedUserConfig = GsonUtil.createGson().fromJson(userConfigString, UserRemoteConfigBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (cachedUserConfig == null) {
                        cachedUserConfig = new UserRemoteConfigBean();
                    }
                }
            }
        }
        return cachedUserConfig;
    }

    public MemberBean getMemberBean() {
        return member;
    }

    public String getDisplayId() {
        UserBean current = member;
        // Treats the literal text "null" like an empty id, returning "" in both cases.
        if (current != null && !TextUtils.isEmpty(current.getDisplayId()) && !member.getDisplayId().equals("null")) {
            return member.getDisplayId();
        }
        return "";
    }

    /**
     * 清除用户信息
     */
    public void logout() {
        Log.d("userEvent","退出登录-------");
        member = null;
        // The config cache is reset to an empty bean rather than null, so getUserConfig does not
        // reload the removed preference.
        cachedUserConfig = new UserRemoteConfigBean();
        DeviceBean.getInstance().setAccessToken(null);
        UserDefaults.getInstance().remove("member");
        UserDefaults.getInstance().remove("member_config");
        UserDefaults.getInstance().remove("roletype");
        UserDefaults.getInstance().remove("sp_doctor_avatar");
        UserDefaults.getInstance().remove("sp_doctor_name");
    }

    /**
     * 保存用户配置信息
     *
     * @param userConfig 用户配置信息
     */
    public void setUserConfig(UserRemoteConfigBean userConfig) {
        // null is ignored, keeping the previous config.
        if (userConfig == null)
            return;
        UserSession.cachedUserConfig = userConfig;
        UserDefaults.getInstance().setValue("member_config", new Gson().toJson(cachedUserConfig));
    }

    /**
     * 更新入驻信息
     *
     * @param data 入驻类型
     */
    public void updateMemberStatus(SimpleDataBean data) {
        if (member == null) {
            return;
        }
        // data must be non-null, since its fields are read without a check. The result is saved
        // through CurrentData, not written here under "member".
        member.setType(data.type);
        member.setAuthStatus(data.authStatus);
        member.setConsultId(data.doctorId);
        CurrentData.getInstance().saveMember(member);
    }

    public void updateMember(MemberBean newMember) {
        Log.d("userEvent","更新用户信息--- "+newMember);
        if (newMember == null) {
            return;
        }
        // When the current member has a token, it overwrites whatever token newMember carries;
        // update time and auth status always come from the current member.
        if(!TextUtils.isEmpty(member.getAccessToken())){
            newMember.setAccessToken(member.getAccessToken());
        }
        newMember.setUpdateTime(member.getUpdateTime());
        newMember.setAuthStatus(member.getAuthStatus());
        member = newMember;
        UserDefaults.getInstance().setValue("member", new Gson().toJson(newMember));
    }


    /**
     * 更新医生信息
     *
     * @param info 医生信息
     */
    public void updateDoctorInfo(DoctorInfoBean info) {
        if (member == null) {
            return;
        }
        // Only the doctor id goes on the member; avatar, name, mobile and openid go to ChatPrefs,
        // with a null openid stored as "".
        member.setNewDoctorId(info.getDoctorId());
        ChatPrefs.INSTANCE.setDoctorAvatar(info.getAvatar());
        ChatPrefs.INSTANCE.setDoctorName(info.getName());
        ChatPrefs.INSTANCE.setRealMobile(info.getMobile());
        ChatPrefs.INSTANCE.setRemoteOpenid(info.getOpenId() == null ? "" : info.getOpenId());
        CurrentData.getInstance().saveMember(member);
    }

    /**
     * 设置accessToken
     *
     * @param accessToken accessToken
     */
    public void updateAccessToken(String accessToken) {
        if (member == null) {
            return;
        }
        // Changes only the in-memory member; the "member" preference keeps the old token until
        // setMember or updateMember writes again.
        member.setAccessToken(accessToken);
        member.setUpdateTime(System.currentTimeMillis());
    }

    /**
     * 是否有展示id
     *
     * @return 是否有展示id
     */
    public boolean hasDisplayId() {
        LogUtil.e("userEvent","sMemberBean is "+ (member == null ? null : member.getDisplayId()));
        UserBean current = member;
        // Same rule as getDisplayId: false for a null member, an empty id or the text "null".
        return current != null && !TextUtils.isEmpty(current.getDisplayId()) && !member.getDisplayId().equals("null");
    }
}

package com.zendemex.base.bean;

/**
 * Per-user remote configuration, stored as JSON under "member_config".
 */
public class UserRemoteConfigBean extends RemoteConfigBean {
}

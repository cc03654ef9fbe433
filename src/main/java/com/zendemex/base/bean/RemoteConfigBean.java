package com.zendemex.base.bean;

/**
 * Base of the remote configuration the server sends.
 */
public class RemoteConfigBean {
}

package com.zendemex.base.bean;

/**
 * One entry of the remote config's bottom tab bar; no caller reads its fields yet.
 */
public class HomeConfigEntity {
}

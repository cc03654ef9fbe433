package com.zendemex.base;

/** The paged list screen of BaseRefreshActivity, for screens that name this base. */
public abstract class BaseRefreshActivity2<T> extends BaseRefreshActivity<T> {
}

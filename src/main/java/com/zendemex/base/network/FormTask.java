package com.zendemex.base.network;

import com.dubmic.basic.http.internal.InternalTask;

/**
 * A form request to the API host; subclasses give the path and, where needed, their own parsing.
 */
public abstract class FormTask<T> extends InternalTask<T> {
}

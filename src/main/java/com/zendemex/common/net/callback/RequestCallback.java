/*
 * Reports one request's outcome, together with the requestCode that was given to RequestObserver.
 */
package com.zendemex.common.net.callback;

public interface RequestCallback {
    void onSuccess(String msg, int requestCode);

    void onFailure(String msg, int requestCode);
}

// Stand-in for the Matisse library, which no registry serves: where a camera photo goes (public Pictures or the app's own) and the FileProvider authority for its Uri.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}

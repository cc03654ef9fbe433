/*
 * Holds the styling values for an action bar and its status bar as a serializable bean. The two
 * bar colors and the title color are strings, the back icon is an int, and the title is plain
 * text. Values can be set all at once through the five-argument constructor or one at a time
 * through setters, and none of them is checked or converted here.
 */
package cn.org.bjca.sdk.core.bean;

import java.io.Serializable;

/**
 * 用于控制ActionBar显示样式
 */
public class ActionbarBean implements Serializable {
    public String actionBarColor;
    public String statusBarColor;
    /**
     * Stored as a plain int, with no lookup or validation in this class.
     */
    public int backIcon;
    public String title;
    public String titleColor;

    public ActionbarBean() {
    }

    public ActionbarBean(String actionBarColor, String statusBarColor, int backIcon, String title, String titleColor) {
        this.actionBarColor = actionBarColor;
        this.statusBarColor = statusBarColor;
        this.backIcon = backIcon;
        this.title = title;
        this.titleColor = titleColor;
    }

    public String getActionBarColor() {
        return actionBarColor;
    }

    public void setActionBarColor(String actionBarColor) {
        this.actionBarColor = actionBarColor;
    }

    public int getBackIcon() {
        return backIcon;
    }

    public void setBackIcon(int backIcon) {
        this.backIcon = backIcon;
    }

    public String getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(String statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }
}

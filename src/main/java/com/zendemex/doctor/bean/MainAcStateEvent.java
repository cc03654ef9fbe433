package com.zendemex.doctor.bean;

/**
 * Asks the main screen to show the tab at showPosition.
 */
public class MainAcStateEvent {

    public int showPosition;

    public MainAcStateEvent(int showPosition) {
        this.showPosition = showPosition;
    }
}

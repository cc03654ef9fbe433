// Stand-in for the Agora RTC SDK, which no registry serves: a call engine with no media; only what this app calls.
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
}

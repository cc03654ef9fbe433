package com.zendemex.doctor.push.keys;

/** Extra keys of the intents a push opens the main page with. */
public class PushKeys {
    public static String skipKey() {
        return "skip";
    }
}

/*
 * Initializes Fresco once with downsampling enabled and sets its minimum log level from isDebug.
 */
package com.dubmic.basic.fresco;

import android.content.Context;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/** Starts Fresco for the app; isDebug turns on its verbose logging. */
public class FrescoConfig {
    /**
     * Read only inside init, so it must be set before the first init call.
     */
    public static boolean isDebug = false;

    public static void init(Context context) {
        // Later calls return here, so changing isDebug after the first init has no effect.
        if (Fresco.hasBeenInitialized()) return;
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context).setDownsampleEnabled(true).build());
        FLog.setMinimumLoggingLevel(isDebug ? FLog.VERBOSE : FLog.ERROR);
    }
}

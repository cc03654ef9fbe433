/*
 * Fresco controller listener that logs load failures and the final image's width and height under
 * the HealthFresco tag, but only while debugEnabled is true. Submit, release and
 * intermediate-image events are ignored. debugEnabled is a var, so logging can be switched on or
 * off after the listener is attached.
 */
package app.image

import android.graphics.drawable.Animatable
import com.dubmic.basic.log.Log
import com.facebook.drawee.controller.ControllerListener
import com.facebook.imagepipeline.image.ImageInfo

class DebugImageListener(
    var debugEnabled: Boolean = false
) : ControllerListener<ImageInfo> {
    override fun onSubmit(id: String?, callerContext: Any?) {

    }

    override fun onFailure(id: String?, throwable: Throwable?) {
        if (debugEnabled) {
            Log.d("HealthFresco", "$throwable")
        }
    }

    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
        if (debugEnabled) {
            Log.d("HealthFresco", "${imageInfo?.width} --- ${imageInfo?.height}")
        }
    }

    override fun onRelease(id: String?) {

    }

    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {

    }

    override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {

    }
}

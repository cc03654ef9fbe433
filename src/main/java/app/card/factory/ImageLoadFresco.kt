/*
 * Fetches a decoded image from a URL through the Fresco pipeline and hands a copy of the bitmap to
 * a callback. The overload without a context takes one from AppContext and delegates to the
 * overload that builds the request and subscribes BitmapCallback. Failures and null results never
 * invoke the callback.
 */
package app.card.factory

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import app.util.AppContext

class ImageLoadFresco {
    companion object {
        fun getBitmap(
            url: String,
            block: (bitmap: Bitmap) -> Unit
        ) {
            // When no context is held, the call does nothing and block is never called.
            AppContext.instance.getContext()?.let {
                getBitmap(
                    url,
                    it,
                    block
                )
            }
        }

        fun getBitmap(
            url: String,
            context: Context,
            block: (bitmap: Bitmap) -> Unit
        ) {
            val build = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(true).build()
            val borrowDataSource = Fresco.getImagePipeline().fetchDecodedImage(build, context)
            // CallerThreadExecutor runs the subscriber on the thread that delivers the result, so
            // block is not moved to the main thread.
            borrowDataSource.subscribe(
                BitmapCallback(
                    block
                ), com.facebook.common.executors.CallerThreadExecutor.getInstance()
            )
        }

    class BitmapCallback(val block: (bitmap: Bitmap) -> Unit) : BaseBitmapDataSubscriber() {

        /**
         * 图片加载失败的回调
         *
         * @param dataSource
         * 回调的数据源 CloseableReference<CloseableImage>
         */
        override    fun onFailureImpl(dataSource: DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>) {
        }
        override       fun onNewResultImpl(bitmap: Bitmap?) {
            bitmap?.apply {
                // The pipeline's bitmap is valid only during this callback, so block receives a
                // mutable ARGB_8888 copy.
                val bitmap1 =
                    bitmap.copy(Bitmap.Config.ARGB_8888, true)
                block(bitmap1)
            }
        }

    }


}}

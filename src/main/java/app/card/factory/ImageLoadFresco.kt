package app.card.factory

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.facebook.imagepipeline.request.ImageRequestBuilder
import f.i.e.j.a
import f.i.f.c_2
import f.i.h.b.a.d_2
import f.i.l.h.b
import app.util.AppContext

class ImageLoadFresco {
    companion object {
        fun getBitmap(
            url: String,
            block: (bitmap: Bitmap) -> Unit
        ) {
            // Without an app context nothing loads and block is never called.
            AppContext.instance.getInstance()?.let {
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
            val build = ImageRequestBuilder.b(Uri.parse(url)).d(true).a()
            val borrowDataSource = d_2.b().a(build, context)
            borrowDataSource.a(
                BitmapCallback(
                    block
                ), f.i.e.c.a.a()
            )
        }

    /**
     * block runs only for a non-null bitmap. The failure callback is empty, so a failed load never
     * calls block.
     */
    class BitmapCallback(val block: (bitmap: Bitmap) -> Unit) : b() {

        /**
         * 图片加载失败的回调
         *
         * @param dataSource
         * 回调的数据源 CloseableReference<CloseableImage>
         */
        override    fun onFailureImpl(dataSource: c_2<a<f.i.l.m.c_2>>) {
        }
        override       fun a(bitmap: Bitmap?) {
            bitmap?.apply {
                // block receives a new mutable ARGB_8888 copy rather than the delivered bitmap, so
                // it can draw on the copy.
                val bitmap1 =
                    bitmap.copy(Bitmap.Config.ARGB_8888, true)
                block(bitmap1)
            }
        }

    }


}}

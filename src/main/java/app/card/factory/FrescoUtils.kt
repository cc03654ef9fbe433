/*
 * Builds Fresco image controllers and picks cover URLs for SimpleDraweeView widgets. One group of
 * functions loads an image into a view: resized, blurred, or resized to the screen width by
 * ResizingListener after the image arrives. A second group turns cover beans into a single URL. It
 * tries the fields in a fixed order and gives "!webp" URLs, or shows a default drawable when no
 * usable URL is found. The object holds no state, so calls can come in any order.
 */
package app.card.factory

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.ViewGroup

import androidx.annotation.Nullable

import com.dubmic.basic.log.Log
import com.dubmic.basic.utils.DeviceUtil
import com.dubmic.basic.utils.UIUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.zendemex.base.bean.CoverBean
import com.zendemex.doctor.bean.CoversBean

import app.image.DebugImageListener
import app.util.DisplayUtil

object FrescoUtils {
    /**
     * Returns the object itself, so FrescoUtils.instance.x and FrescoUtils.x reach the same
     * functions.
     */
    val instance get() = this
    /**
     * 根据地址创建DraweeController
     * 并将图片缩小到指定宽高
     */
    fun loadResizeImage(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        needLog: Boolean = false
    ): DraweeController {
        // Width and height are passed through DisplayUtil.dpToPx before they become ResizeOptions,
        // which bound the size of the decoded bitmap rather than the view.
        val request = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(url))
            .setResizeOptions(
                ResizeOptions(
                    DisplayUtil.dpToPx(width),
                    DisplayUtil.dpToPx(height)
                )
            )
            .build()
        // The controller is returned, not attached, so the caller must assign it to a view.
        // Tap-to-retry lets a failed load restart on tap, and animated images start by themselves.
        return Fresco.newDraweeControllerBuilder()
            .setControllerListener(DebugImageListener(needLog))
            .setImageRequest(request)
            .setTapToRetryEnabled(true)
            .setAutoPlayAnimations(true)
            .build()
    }

    /**
     * 加载模糊背景
     */
    fun showBlurImage(
        imageView: SimpleDraweeView,
        url: String,
        blurRadius: Int,
        context: Context
    ) {
        // BlurPostProcessor blurs the decoded bitmap with the given radius; the third argument is
        // its iteration count, fixed at one pass.
        val imageRequestBuilder = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(url))
            .setPostprocessor(
                BlurPostProcessor(
                    blurRadius,
                    context,
                    1
                )
            )
            .build()
        // Passing the view's current controller lets Fresco reuse it when the same view is rebound
        // to a new URL.
        val draweeController = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequestBuilder)
            .setOldController(imageView.controller)
            .build()
        imageView.controller = draweeController
    }

    /**
     * 加载图片
     */
    fun setImageView(
        mContext: Context,
        imageView: SimpleDraweeView,
        uri: String?,
        margin: Int = 12,
        placeHolderImage: Int? = null,
        failureImage: Int? = null
    ) {
        // ResizingListener resizes the view once the final image is known, using margin as dp on
        // each side; a null placeholder or failure id below leaves the view's current image for
        // that state unchanged.
        val draweeController = Fresco.newDraweeControllerBuilder()
            .setControllerListener(ResizingListener(imageView, mContext, margin))
            .setOldController(imageView.controller)
            .setAutoPlayAnimations(true)
            .setUri(uri)
            .build()

        placeHolderImage?.let {
            imageView.hierarchy.setPlaceholderImage(
                it
            )
        }

        failureImage?.let {
            imageView.hierarchy.setFailureImage(it)
        }

        imageView.controller = draweeController
    }

    /**
     * 改变图片宽高的回调
     */
    private class ResizingListener(
        private val imageView: SimpleDraweeView,
        private val context: Context,
        private val margin: Int
    ) : ControllerListener<ImageInfo?> {
        override fun onFailure(id: String?, throwable: Throwable?) {
            // On failure only a log line is written; the view keeps its previous layout size.
            Log.d("mylog", "图片加载失败---$throwable")
        }

        override fun onSubmit(id: String?, callerContext: Any?) {}
        /**
         * Called once the full image is decoded, this sets the view to screen width minus margins
         * and picks the height that keeps the image's aspect ratio.
         */
        override fun onFinalImageSet(
            id: String?,
            imageInfo: ImageInfo?,
            animatable: Animatable?
        ) {
            // Without image info there is no size to scale by, so the layout is left as it is.
            if (imageInfo == null) {
                return
            }
            val layoutParams = imageView.layoutParams
            // Example: a 1080 px screen with margin 12, where dp2px maps 24 dp to 72 px, gives a
            // width of 1008.
            val width: Int =
                DeviceUtil.getScreenSize(context).widthPixels - UIUtils.dp2px(
                    context,
                    margin * 2
                )
            // An 800×600 image at width 1008 gives 1008 × 600 / 800 = 756; the float conversion
            // stops integer division from truncating the ratio early.
            val height = (width * imageInfo.height.toFloat() / imageInfo.width).toInt()
            layoutParams.width = width
            layoutParams.height = height
            // Reassigning layoutParams makes the view request a new layout with the new size.
            imageView.layoutParams = layoutParams
        }

        override fun onIntermediateImageSet(id: String?, @Nullable imageInfo: ImageInfo?) {}


        override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {}
        override fun onRelease(id: String?) {}
    }

    /**
     * 地址中没有"!"时追加"!webp"
     */
    fun createWebpUrl(url: String?): String? {
        // Null or empty input comes back unchanged; "a.jpg" becomes "a.jpg!webp", while
        // "a.jpg!thumb" already has a suffix and is kept as is.
        return if (url.isNullOrEmpty()) url else if (!url.contains("!")) url + "!webp" else url
    }


    /**
     * 按 s、b、m 的顺序获取第一个非空的地址
     */
    fun getFirstNonEmptyStr(cover: CoverBean?): String? {
        // Fields are tried in the order s, b, m; empty strings are skipped like nulls, and null
        // comes back when all three are empty or the cover is null.
        return if (cover == null) null else if (!cover.s.isNullOrEmpty()) cover.s else if (!cover.b.isNullOrEmpty()) cover.b else if (!cover.m.isNullOrEmpty()) cover.m else null
    }

    /**
     * 获取第一个非空的地址并转换为webp地址
     */
    fun getFirstNonEmptyStrAndCreateWebp(cover: List<CoversBean>?): String? {
        // Only the first list element is used: its image field wins when non-empty, otherwise its
        // images cover is searched, and either result gets the webp suffix.
        return if (cover.isNullOrEmpty()) null else {
            val bean: CoversBean = cover[0]
            if (!bean.image.isNullOrEmpty()) createWebpUrl(bean.image) else createWebpUrl(
                getFirstNonEmptyStr(
                    bean.images
                )
            )
        }
    }

    /**
     * 设置图片
     * String url --- url  图片服务器地址
     * 本地 -- R.drawable...  资源文件
     */
    fun setImage(view: SimpleDraweeView, url: String?, defaultRes: Int) {
        // 地址为空或为"null"时显示默认图片
        if (!url.isNullOrEmpty() && url != "null") {
            // The two conditions are exact opposites, so exactly one branch runs; the literal text
            // "null" counts as a missing URL.
            view.setImageURI(createWebpUrl(url))
        }
        if (url.isNullOrEmpty() || url == "null") {
            view.setActualImageResource(defaultRes)
        }
    }

    /**
     * 设置图片
     * List<CoversBean> covers --- url  图片服务器地址
     * 本地 -- R.drawable...  资源文件
     */
    fun setImage(
        view: SimpleDraweeView,
        covers: List<CoversBean>?,
        defaultRes: Int
    ) {
        // 列表为空或取不到有效地址时显示默认图片
        if (covers.isNullOrEmpty()) {
            // A null or empty list falls straight back to the default drawable.
            view.setActualImageResource(defaultRes)
        } else {
            val bean: CoversBean = covers[0]
            if (!bean.image.isNullOrEmpty()) {
                // A non-empty image field is loaded as is, even when its text is "null".
                view.setImageURI(createWebpUrl(bean.image))
            } else {
                val cover = getFirstNonEmptyStr(bean.images)
                // The fallback cover URL gets the same checks as the string overload: empty or the
                // text "null" shows defaultRes instead.
                if (!cover.isNullOrEmpty() && cover != "null") {
                    view.setImageURI(
                        createWebpUrl(
                            cover
                        )
                    )
                }
                if (cover.isNullOrEmpty() || cover == "null") {
                    view.setActualImageResource(defaultRes)
                }
            }
        }
    }
}

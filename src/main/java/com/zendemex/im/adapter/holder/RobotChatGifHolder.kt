/*
 * Binds a robot chat row that can first play a Lottie loading animation and then reveal an image
 * loaded with Fresco. When playAnim is 0 and Constants2.microphoneGranted is true, the animation
 * plays with the image hidden. When it ends, it swaps the two views and calls finishAnim.
 * Otherwise the image is shown at once. In both cases the image from the first RobotChatBean of
 * the first card is loaded during this bind, so it can already be loading while the animation
 * runs.
 */
package com.zendemex.im.adapter.holder

import android.animation.Animator
import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import app.consult.prefs.LogUtil
import app.constants.Constants2
import app.image.DebugImageListener
import app.util.DisplayUtil
import com.dubmic.basic.log.Log
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.RobotChatBean
import com.zendemex.im.ui.ChatActivity

class RobotChatGifHolder(val context: Context, itemView: View) : BaseChatHolder(itemView) {


    private val animView: LottieAnimationView = itemView.findViewById<LottieAnimationView>(R.id.lottie_anim)!!
    private val gifView: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_gif)!!

    fun bindData(
        cardList: List<CommonCardBean<List<RobotChatBean>>>?,
        playAnim: Int,
        finishAnim: () -> Unit
    ) {
        if (cardList.isNullOrEmpty()) {
            Log.d("robotEvent", "cardType 132 集合为空")
            this.itemView.visibility = View.GONE
            return
        }
        this.itemView.visibility = View.VISIBLE
        try {
            if (playAnim == 0 && Constants2.microphoneGranted) {
                gifView.visibility = View.GONE
                animView.visibility = View.VISIBLE

                // Listeners are removed before the cancel, so stopping an animation from an
                // earlier bind cannot fire that bind's end callback and its finishAnim.
                animView.removeAllAnimatorListeners()
                animView.cancelAnimation()
                animView.clearAnimation()

                animView.setImageAssetsFolder("images")
                animView.setAnimation("anim/anim_chat_robot_loading.json")
                // A repeat count of 1 plays the clip twice before onAnimationEnd runs.
                animView.setRepeatCount(1)
                animView.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        gifView.visibility = View.VISIBLE
                        animView.visibility = View.GONE
                        finishAnim.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }
                })
                // The flag is set to true just before playing; nothing in this holder resets it,
                // not even onAnimationEnd.
                ChatActivity.mAnimPlaying = true
                animView.playAnimation()
            } else {
                gifView.visibility = View.VISIBLE
                animView.visibility = View.GONE
            }
            val item = cardList[0].item
            if (item.isNullOrEmpty()) {
                return
            }
            //image
            val coverUrl = item[0].imgUrl
            // A null or empty URL, or the literal string "null", skips loading and leaves the
            // previous image and size in place.
            if (coverUrl.isNullOrEmpty() || coverUrl == "null") {
            } else {
                // Sizes are in dp: for example, w 120 and h 80 become dpToPx(120) by dpToPx(80). A
                // zero or negative size keeps the current layout params.
                if (item[0].w > 0 && item[0].h > 0) {
                    val params1 = gifView.layoutParams
                    params1.width = DisplayUtil.dpToPx(item[0].w)
                    params1.height = DisplayUtil.dpToPx(item[0].h)
                }
                // Auto-play starts animated images as soon as they load, without a separate start
                // call.
                val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(coverUrl)
                    .setControllerListener(DebugImageListener(true))
                    .setAutoPlayAnimations(true)
                    .build()
                gifView.controller = controller
            }


        } catch (e: Throwable) {
            LogUtil.e("robotEvent", "card132 解析失败")
        }
    }
}

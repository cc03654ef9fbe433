/*
 * Shows a full-screen ad as a ViewPager of locally stored pictures, configured from the arguments
 * that newInstance packs (picture paths, skip flag, target url, duration). initUi reads those
 * arguments and sets up the tv_next label either as a plain countdown (skip 0) or as a countdown
 * or skip button. It then installs ImageCycleAdapter into the pager. Countdown end, skip tap and a
 * tap on the last picture all go through notifyPictureFinish, which cancels the timer and hands a
 * scheme to the hosting AdvActivity; only the last-picture tap passes the target url.
 */
package com.zendemex.doctor.ui.adv

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dubmic.basic.log.Log
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.doctor.framework.vm.IViewModel
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder

class AdvPictureFragment : IFragment<IViewModel>() {

    /**
     * Created only when duration > 0, so every cancel call on it is null-safe and does nothing
     * when no countdown ran.
     */
    private var countDownTimer: CountDownTimer? = null
    private var imageCycleAdapter: ImageCycleAdapter? = null

    /**
     * Cancelling before super stops pending onTick calls, which use requireView() and would throw
     * once the view is gone.
     */
    override fun onDestroyView() {
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun initUi() {
        super.initUi()
        arguments?.let { bundle ->
            val skip = bundle.getInt("adv_skip", 1)
            val toUrl = bundle.getString("adv_url")
            val duration = bundle.getInt("adv_duration", 10)
            val pictures = bundle.getStringArrayList("adv_picture")
            Log.d("mylog", "AdvPictureFragment pictures is $pictures -- duration is $duration  --- skip is $skip  --toUrl is $toUrl")
            // With skip 0 and duration 0 or less the label stays hidden and no timer runs, so the
            // ad only ends through a tap on the last picture.
            if (skip == 0) {//不支持跳过 --只显示倒计时
                requireView().findViewById<AppCompatTextView>(R.id.tv_next).visibility = View.GONE
                if (duration > 0) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_next).visibility = View.VISIBLE
                    // The empty listener makes taps on the countdown label do nothing.
                    requireView().findViewById<AppCompatTextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //啥也不干
                        }
                    })
                    // Runs duration + 1 seconds with one-second ticks, e.g. duration 5 gives 6000
                    // ms; remaining milliseconds are truncated to whole seconds, so 5999 ms shows
                    // 5.
                    countDownTimer = object : CountDownTimer((duration + 1) * 1000L, 1000) {
                        override fun onFinish() {
                            notifyPictureFinish("")
                        }

                        @SuppressLint("SetTextI18n")
                        override fun onTick(millisUntilFinished: Long) {
                            val second = millisUntilFinished / 1000
                            requireView().findViewById<AppCompatTextView>(R.id.tv_next).text = second.toString()
                        }
                    }
                    countDownTimer?.start()
                }
            } else {//有跳过
                // Any skip value other than 0 counts as skippable.
                requireView().findViewById<AppCompatTextView>(R.id.tv_next).visibility = View.VISIBLE
                if (duration > 0) {
                    countDownTimer = object : CountDownTimer((duration + 1) * 1000L, 1000) {
                        override fun onFinish() {
                            notifyPictureFinish("")
                        }

                        @SuppressLint("SetTextI18n")
                        override fun onTick(millisUntilFinished: Long) {
                            val second = millisUntilFinished / 1000
                            requireView().findViewById<AppCompatTextView>(R.id.tv_next).text = second.toString() + " 跳过"
                        }

                    }
                    countDownTimer?.start()

                } else {
                    // Without a countdown the label shows only the skip text and the ad waits for
                    // a tap.
                    requireView().findViewById<AppCompatTextView>(R.id.tv_next).text = "跳过"
                }

                // Skipping always finishes with an empty scheme.
                requireView().findViewById<AppCompatTextView>(R.id.tv_next).setOnClickListener { view ->
                    notifyPictureFinish("")
                }
            }
            //广告图片列表
            val viewPage: ViewPager = requireView().findViewById(R.id.vp_banner)
            // The picture list is required; a missing list throws NullPointerException here.
            val adapter = ImageCycleAdapter(requireContext(), pictures!!)
            imageCycleAdapter = adapter
            // Fired only by the last page (see createImageView), passing the stored target url,
            // which may be null.
            adapter.setOnAdvItemClickListener(object : ImageCycleAdapter.OnAdvItemClickListener {
                override fun onAdvItemClick() {
                    notifyPictureFinish(toUrl)
                }
            })
            viewPage.adapter = adapter
        }

    }

    /**
     * Cancelling first keeps a pending onFinish from calling normalFinish a second time; if the
     * fragment is detached or the host is not AdvActivity, nothing further happens.
     */
    private fun notifyPictureFinish(scheme: String?) {
        countDownTimer?.cancel()
        activity?.let {
            if (it is AdvActivity) {
                it.normalFinish(scheme)
            }
        }
    }

    /**
     * Builds one SimpleDraweeView per page on demand and removes it in destroyItem; the view
     * itself is the page key, which is why isViewFromObject compares the two arguments directly.
     */
    class ImageCycleAdapter(val context: Context, val image: List<String>) : PagerAdapter() {
        // 销毁图片 这里将图片从 ViewPager 中移除
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        // 获取图片数量
        override fun getCount(): Int {
            return image.size
        }

        // 判断是否由对象生成界面
        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 == arg1
        }

        // 加载图片到 ViewPager 中
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // 定义一个 ImageView
            val view: SimpleDraweeView = createImageView(image[position],position)
            // 添加图片到容器中
            container.addView(view)
            return view
        }

        private var onItemClickListener:OnAdvItemClickListener?=null
        interface OnAdvItemClickListener{
            fun onAdvItemClick()
        }

        fun setOnAdvItemClickListener(l:OnAdvItemClickListener){
            onItemClickListener = l
        }

        private fun createImageView(url: String,position: Int): SimpleDraweeView {
            val view = SimpleDraweeView(context)
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            view.setHierarchy(GenericDraweeHierarchyBuilder(context.resources).setPlaceholderImage(R.drawable.iv_default_big).setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY).build())
            view.setImageURI("file://" + url)
            view.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                   // The position is captured when the view is created, so with 3 pictures only
                   // taps on position 2 reach the listener.
                   if(position == image.size-1 ) {//最后一张点击调起其他页面
                       onItemClickListener?.onAdvItemClick()
                   }
                }

            })
            return view
        }

    }

    override fun isLogin(doIt: Boolean): Boolean {
        // Login state comes from the CurrentData singleton; doIt is not used.
        return CurrentData.getInstance().isLogin()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_adv_picture
    }

    override fun loadData() {
    }
    companion object{
        /**
         *
         * @param pictures ArrayList<String> 广告列表
         * @param skipAble Int //是否支持跳过
         * @param remarkSec Int? //停留时间 秒
         */
        fun newInstance(
            pictures: ArrayList<String>,
            skipAble: Int,
            toUrl: String?,
            remarkSec: Int?
        ): AdvPictureFragment {
            val instance = AdvPictureFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("adv_picture", pictures)
            bundle.putInt("adv_skip", skipAble)
            bundle.putString("adv_url", toUrl)
            // A null stay time becomes 10 seconds.
            bundle.putInt("adv_duration", remarkSec ?: 10)
            instance.arguments = bundle
            return instance
        }

    }
}

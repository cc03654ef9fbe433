/*
 * Hosts an ImOnlineInquiryFragment chat for a given targetId and businessType, and closes itself
 * if either parameter is missing. The fragment is kept in mReplaceFragment and found again by
 * FRAGMENT_TAG. The report button and picked images are passed on to that fragment. Touch dispatch
 * is overridden: touches inside the fragment's chat input go straight to the window. Other touches
 * may hide the soft keyboard on ACTION_DOWN when they land outside the focused EditText.
 */
package com.zendemex.ws.ui.doctor

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.base.provider.ActivityProvider
import app.util.AppContext
import app.util.MediaUtil
import app.util.ResourceUtil
import com.aliyun.player.alivcplayerexpand.util.FastClickUtil
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.view.UIToast
import com.zendemex.base.view.ImageButton
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.ws.ui.ImOnlineInquiryFragment
import com.zhihu.matisse.Matisse

class IMOnlineInquiryActivity : IActivity(), ActivityProvider {

    /**
     * Holds the hosted chat fragment. Report clicks, image results and touch handling all read it.
     */
    private var mReplaceFragment: Fragment? = null

    companion object{
        const val FRAGMENT_TAG = "fragment_tag"
    }


    override fun initLayout(): Int {
        return R.layout.activity_online_inquiry_im
    }

    fun getTopTitle(): String {
        val top:TopNavigationWidgets = findViewById<TopNavigationWidgets>(R.id.top)
            return top.title
    }

    override fun initView() {
        // Each parameter falls back to "" and is turned into text, so a missing value shows up as
        // an empty string below.
        val targetId: String = getParameters("targetId", "").toString()
        val businessType: String = getParameters("businessType", "").toString()
        // The return stops the rest of setup once the activity is finishing.
        if (targetId.isEmpty()) {
            this.finish()
            UIToast.show(AppContext.getApplication()!!,"聊天对象不能为空")
            return
        }
        if (businessType.isEmpty()) {
            this.finish()
            UIToast.show(AppContext.getApplication()!!,"聊天类型不能为空")
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // A fragment already registered under the tag is reused, so a recreated activity does not
        // add a second chat fragment.
        mReplaceFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)

        if (mReplaceFragment == null) {
            mReplaceFragment = ImOnlineInquiryFragment.newInstance(targetId , businessType)
        }

        // The replace runs only when the fragment is not yet added. commitNowAllowingStateLoss
        // applies it at once, and it also works after the state has been saved.
        if(mReplaceFragment != null && !mReplaceFragment!!.isAdded){
            transaction.replace(R.id.frame_layout,mReplaceFragment!!,FRAGMENT_TAG)
            transaction.commitNowAllowingStateLoss()
        }else if(mReplaceFragment == null){
            ToastUtils.show(AppContext.getApplication()!!,"fragment is null")
            finish()
        }
        findViewById<ImageButton>(R.id.iv_report).setOnClickListener {
            // A second click within 1000 ms of the previous one is ignored.
            if(FastClickUtil.isFastClick(1000)){
                return@setOnClickListener
            }
            (mReplaceFragment as ImOnlineInquiryFragment).onReportClick()
        }
    }

    fun setTopTitle(title:String?){
        // A null, empty or literal "null" title leaves the current title unchanged.
        if(!title.isNullOrEmpty() && title != "null"){
            findViewById<TopNavigationWidgets>(R.id.top).setTitleBoldWithColor(title,true, ResourceUtil.getColor(com.zendemex.base.R.color.color_333333))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == RESULT_OK){
            // For request code 1011, Matisse gives the picked Uris and MediaUtil turns each one
            // into a path. Empty paths and "null" paths are dropped. For example, if three images
            // are picked and one has no path, two paths go to the fragment.
            if(requestCode == 1011){
                val selectList = Matisse.obtainResult(data)
                if (!selectList.isNullOrEmpty()) {
                    val listPathSrc = mutableListOf<CharSequence>()
                    selectList.forEach {
                        var path = MediaUtil.getFilePath(it)
                        if (!path.isNullOrEmpty() && path != "null") {
                            listPathSrc.add(path)
                        }
                    }
                    if (listPathSrc.isNotEmpty()){
                        mReplaceFragment?.apply {
                            if(this is ImOnlineInquiryFragment){
                                this.onImagesPicked(listPathSrc)
                            }
                        }
                    }
                }
            }
        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if(mReplaceFragment is ImOnlineInquiryFragment) { //当前页面如果是在线咨询聊天页面
            val chatInputView: View? = (mReplaceFragment as ImOnlineInquiryFragment).getChatInputView()
            if (chatInputView != null) {
                // getLocationInWindow fills in the top-left corner, and width and height give the
                // other edges. With the input at (0, 1500) and 120 px tall, a touch at y 1550
                // counts as inside. A touch at exactly 1500 does not, because the bounds are
                // strict.
                val position = IntArray(2)
                chatInputView?.getLocationInWindow(position)
                val left = position[0]
                val top = position[1]
                val bottom = chatInputView!!.height + top
                val right: Int = chatInputView.width + left
                //点击的坐标在输入区域之内 直接分发事件
                if (ev != null && ev.x > left && ev.x < right && ev.y > top && ev.y < bottom) {
                    // This repeats Activity.dispatchTouchEvent by hand, sending the touch to the
                    // views first and then to onTouchEvent. It skips the keyboard-hiding step, and
                    // onUserInteraction is not called here.
                    if (window.superDispatchTouchEvent(ev)) {
                        return true
                    }
                    return onTouchEvent(ev)
                }
            } else { //输入区域还未初始化 交给默认分发
                // If the input view does not exist yet, the default dispatch handles the touch.
                return super.dispatchTouchEvent(ev);
            }

        }
        return handlerOtherTypeDispatchTouchEvent(ev!!)
    }

    private fun handlerOtherTypeDispatchTouchEvent(ev:MotionEvent):Boolean{
        if(ev.action == MotionEvent.ACTION_DOWN){
            // The keyboard check runs only on ACTION_DOWN and looks at the currently focused view.
            // The touch is still dispatched normally afterwards, so the view that was tapped still
            // receives it.
            val view: View? = window.decorView.findFocus()
            //点击的其他地方 键盘需要隐藏
            if(view != null && isShouldHideInput(view,ev)){
                val inputMethodManager: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                //隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(view!!.windowToken,0)
            }
            return super.dispatchTouchEvent(ev);
        }else{
            // Move, up and other actions are dispatched the same hand-written way as inside the
            // chat input.
            if(window.superDispatchTouchEvent(ev)){
                return true
            }

            return onTouchEvent(ev);
        }
    }


    /**
     * 判断触摸点是否在View之外
     */
    private fun isShouldHideView(view: View?,ev:MotionEvent):Boolean{
        var isShould = false
        view?.apply {
            val location = IntArray(2)
            getLocationInWindow(location)

            var left = location[0]
            var top = location[1]
            var bottom = height + top
            var right = width + left

            if (ev.x >= left && ev.x <= right && ev.y >= top && ev.y <= bottom) {
                // 如果是输入框在键盘区域内 不关闭键盘
                isShould = false
            }else{
                // 如果是输入框在键盘区域外 关闭键盘
                isShould = true
            }
        }
        return isShould
    }

    /**
     * 判断是否需要隐藏输入法
     */
    private fun isShouldHideInput(v: View?,ev:MotionEvent): Boolean {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // bounds. A touch exactly on the edge counts as outside.
        var isShould = false
        if ((v != null) && (v is EditText)) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            var left = leftTop[0]
            var top = leftTop[1]
            var bottom = top + v.height
            var right = left + v.width
            if (ev.x > left && ev.x < right && ev.y > top && ev.y < bottom) {
                // 如果是输入框在键盘区域内 不关闭键盘
                isShould = false
            } else {
                // 如果是输入框在键盘区域外 关闭键盘
                v.setFocusable(false);
                // The setFocusable(false) call above clears the field's focus. Setting focusable
                // in touch mode to true makes the field focusable again, so a later tap can focus
                // it.
                v.setFocusableInTouchMode(true);
                isShould = true
            }
        }
        return isShould
    }
}

/*
 * A base Fragment that reads URL-scheme parameters from its arguments, builds a ViewModel of the
 * type given as its generic argument, inflates the subclass layout and connects the ViewModel's
 * loading, toast and message events to overridable hooks. onCreate must run before onViewCreated,
 * because registerUiEvent and addObserver read the lateinit mViewModel. Data is loaded
 * automatically once: onVisible calls loadData only while the lifecycle is STARTED and
 * mIsFirstTimeLoadData is true. Permission checks go to the host context when it implements
 * ControllerProtocol, and typed getters convert scheme parameters to the type of a supplied
 * default.
 */
package com.zendemex.doctor.framework.ui

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.log.Log
import com.zendemex.base.ControllerProtocol
import app.config.AppConfig
import com.zendemex.base.livedata.ActivityStack
import com.zendemex.base.net.NetworkType
import app.consult.prefs.LogUtil
import app.consult.prefs.PrivacyNoticeUtil
import app.card.factory.SchemeRouter as SchemeUtil
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.framework.vm.IViewModel
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.ParameterizedType

@Suppress("DEPRECATION")
abstract class IFragment<VM : IViewModel> : Fragment(), ControllerProtocol {

    /**
     * When true, createViewModel returns at once, so the subclass must assign mViewModel itself,
     * for example in createSelfViewModel, or the first read of the lateinit property throws.
     */
    var mCreateSelfViewModel: Boolean = false
    var mAlertDialog: AlertDialog? = null
    lateinit var mViewModel: VM
    var mSchemeParams: Map<String, String>? = null

    private fun createViewModel() {
        if (mCreateSelfViewModel) {
            return
        }
        // Only a directly parameterized superclass works, e.g. class Foo : IFragment<FooVM>;
        // otherwise the method returns and mViewModel stays unassigned.
        val type = javaClass.genericSuperclass as? ParameterizedType ?: return
        val tClass = type.actualTypeArguments[0] as? Class<IViewModel> ?: IViewModel::class.java
        // ViewModelProvider(this) scopes the instance to this fragment rather than to the host
        // activity.
        mViewModel = ViewModelProvider(this)[tClass] as VM
    }

    /**
     * 初始化屏幕参数
     */
    @Suppress("DEPRECATION")
    private fun initDisplay() {
        val dm = DisplayMetrics()
        // When the fragment has no activity, dm keeps its defaults, so both screen fields become
        // 0.
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        pScreenWidth = dm.widthPixels
        pScreenHeight = dm.heightPixels
    }

    /**
     * 获取当前界面的布局文件id
     */
    abstract fun getLayoutId(): Int

    open fun createView(view: View) {

    }

    open fun initUi() {
    }

    /**
     * 初始化结束后首先自动加载的数据
     */
    abstract fun loadData()

    /**
     * The default back action finishes the whole host activity, not just this fragment.
     */
    open fun onBackClick(view: View) {
        activity?.finish()
    }

    open fun initViewModelAction() {

    }

    open fun createSelfViewModel() {

    }

    open fun onFirstFrameStart() {

    }

    open fun onPrepare() {

    }
    
    open fun onReNetConnected() {
    }

    open fun onNetUnConnected() {
    }
    open fun onMessageSuccess() {
    }
    open fun onMessageFailure() {
    }
    open fun onCompletion() {
    }
    open fun onVideoStop() {
    }
    open fun changeTrackSuccess() {
    }
    open fun changeTrackFail() {
    }
    
    private fun dismissLoading() {

    }

    /**
     * 用于页面显示loading操作
     */
    private fun showLoading(title: String) {
    }

    var isRegisterEventBus = false // 是否注册EventBus

    var pScreenHeight = 0
    var pScreenWidth = 0
    var viewCreated = false // 界面是否已经创建

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The stored host backs both checkPermission overrides; a host that does not implement
        // ControllerProtocol makes them return false.
        if (context is ControllerProtocol) {
            this.protocol = context
        }
        // Runs before onCreate calls createViewModel, so a subclass can assign mViewModel here and
        // set mCreateSelfViewModel to keep it from being replaced.
        createSelfViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("somao--", "  当前FRG " + this::class.java.simpleName)
        LogUtil.e("mylog", this.javaClass.simpleName + " -- onCreate")
        // 注册EventBus
        if (isRegisterEventBus && !EventBus.getDefault().isRegistered(this)) {
            // isRegisterEventBus must already be true when onCreate runs; the isRegistered check
            // avoids registering this fragment twice.
            EventBus.getDefault().register(this)
        }
        viewCreated = true
        // Parameters are read first and the ViewModel built next, so initViewModelAction can use
        // both.
        getSelfArguments()
        createViewModel()
        initViewModelAction()
    }

    /**
     * 获取自己的urlscheme参数
     */
    open fun getSelfArguments() {
        val arg = arguments
        if (arg != null) {
            val originUrl: String? = arg.getString(AppConfig.WebParams.originUrlKey)
            // The literal "null" check also skips a value that was stored as the text of a null.
            if (!originUrl.isNullOrEmpty() && originUrl != "null") {
                val params =
                    SchemeUtil.parseQuery(SchemeUtil.getInstance().parseUrl(originUrl))
                // If the parsed map is {pageType=2, originUrl=x, id=7}, mSchemeParams becomes
                // {id=7}.
                mSchemeParams = params.filter { it.key != "pageType" }
                    .filter { it.key != "originUrl" }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("mylog", this.javaClass.simpleName + " -- onCreateView")

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(getLayoutId(), container, false)
        createView(view)
        initDisplay()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a dialog from outliving the fragment that showed it.
        if (mAlertDialog != null && mAlertDialog!!.isShowing) {
            mAlertDialog!!.dismiss()
        }
        // 取消EventBus注册
        if (isRegisterEventBus) {
            EventBus.getDefault().unregister(this)
        }
        // Entries are keyed by the fully qualified class name, so every instance of one subclass
        // shares the same key.
        ActivityStack.getInstance().remove(javaClass.name)
    }

    override fun onPause() {
        super.onPause()
        PrivacyNoticeUtil.onPause(activity)
    }

    /**
     * 是否是第一次加载数据，这个值默认为true，当第一次加载成功后，子类调用
     * loadDataFinish()方法，该值就变为false了，这个值的作用在于，当本界面获得
     * 或失去焦点时，不要一看见界面可见就又开始加载数据了
     */
    protected var mIsFirstTimeLoadData = true
    private var mLastClickTime: Long = 0 // 最后一次点击时间

    override fun onResume() {
        super.onResume()
        onVisible()
        PrivacyNoticeUtil.onResume(activity)
    }

    /**
     * 界面处于STARTED状态且还未加载过数据时，自动调用loadData()
     */
    private fun onVisible() {

        // During onResume the state is still STARTED, because the RESUMED transition is dispatched
        // after onResume returns; during a first onViewCreated it is CREATED, so the first load
        // normally happens on the first resume.
        if (lifecycle.currentState == Lifecycle.State.STARTED
            && mIsFirstTimeLoadData
        ) {
            loadData()
            // The flag is cleared right after the call; setFirstTimeLoad(true) re-arms the
            // automatic load for the next resume.
            this.mIsFirstTimeLoadData = false // 只执行一遍
        }
    }

    /**
     * 标记第一次加载数据已经完毕，不需要再自动加载了
     */
    fun loadDataFinish() {
        this.mIsFirstTimeLoadData = false
    }

    /**
     * 设置是否需要首次自动加载数据
     */
    fun setFirstTimeLoad(firstLoad: Boolean) {
        this.mIsFirstTimeLoadData = firstLoad
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.e("mylog", this.javaClass.simpleName + " -- onViewCreated")
        initUi()
        registerUiEvent()
        onVisible()
        // The ViewModel observes the fragment lifecycle, not the view's; adding the same observer
        // again after the view is recreated is ignored by the registry.
        lifecycle.addObserver(mViewModel)
    }

    private fun registerUiEvent() {
        // Observers tied to viewLifecycleOwner are removed when the view is destroyed, so a
        // recreated view does not receive each event twice.
        mViewModel.uiEvent.showLoadingEvent.observe(viewLifecycleOwner, Observer {
            showLoading(it)
        })
        mViewModel.uiEvent.dismissLoadingEvent.observe(viewLifecycleOwner, Observer {
            dismissLoading()
        })
        mViewModel.uiEvent.toastEvent.observe(viewLifecycleOwner, Observer {   //错误提示
            // Setting showToast to false silences all ViewModel toasts for this fragment.
            if (showToast)
                ToastUtils.show(requireContext(), it)
        })
        mViewModel.uiEvent.messageResultEvent.observe(viewLifecycleOwner, Observer {
            if (it) {
                onMessageSuccess()
            } else {
                onMessageFailure()
            }

        })

    }

    protected fun isNetWorkConnected(): Boolean {
        // Returns true for every network type value except 0.
        return NetworkType.getNetworkType(MyApplication.getAppInstance()) != 0
    }

    fun getViewModel(): VM {
        return mViewModel
    }


    var showToast = true

    /**
     * 防止点击事件频繁点击
     * 防抖点击事件
     */
    fun performClick(clickTime: Long, block: () -> Unit) {
        // The first click always runs; later ones only if more than 500 units after the last
        // accepted click. With clicks at 1000, 1400 and 1501, the 1400 click is skipped and does
        // not move mLastClickTime, so 1501 runs.
        if (mLastClickTime == 0L) {
            mLastClickTime = clickTime
            block.invoke()
        } else {
            if (clickTime - mLastClickTime > 500) {
                mLastClickTime = clickTime
                block.invoke()
            }
        }
    }

    /**
     * 拨打电话权限
     */
    val mPhonePermission: String by lazy { Manifest.permission.CALL_PHONE }

    private var protocol: ControllerProtocol? = null
    private var intoTime = ""

    /**
     * 检查是否包含其中某一个权限
     * 需要确保<manifest>标签下有权限申明
     */
    override fun checkPermission(vararg permissions: String?): Boolean {
        // Without a ControllerProtocol host every check reports false.
        if (protocol != null)
            return protocol!!.checkPermission(*permissions)

        return false
    }

    /**
     * 检查单个权限
     */
    override fun checkPermission(permission: String?, doIt: Boolean): Boolean {
        if (protocol != null)
            return protocol!!.checkPermission(permission, doIt)
        return false
    }

    /**
     * 获取网页出传递过来的参数值
     * @param key String
     * @param default T
     * @return T
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getObjectParameters(key: String, default: T): T {
        // The runtime type of default picks the conversion; unparsable text falls back to default,
        // so "abc" with default 0 gives 0. Booleans are true only for "true", ignoring case, and
        // unsupported types always return default.
        return if (mSchemeParams.isNullOrEmpty()) {
            default
        } else {
            val param = mSchemeParams!!.get(key)
            if (param == null)
                default
            else
                when (default) {
                    is String -> param as T
                    is Int -> (param.toIntOrNull() ?: default) as T
                    is Long -> (param.toLongOrNull() ?: default) as T
                    is Float -> (param.toFloatOrNull() ?: default) as T
                    is Double -> (param.toDoubleOrNull() ?: default) as T
                    is Boolean -> param.toBoolean() as T
                    else -> default
                }
        }
    }

    fun getParameters(key: String, default: Any): Any {
        var defaultParam = default
        if (mSchemeParams.isNullOrEmpty() || mSchemeParams!!.get(key) == null) {
            return default
        } else {
            // Here toInt and the other converters throw NumberFormatException on unparsable text,
            // so "abc" with default 0 throws instead of returning 0.
            defaultParam = when (default) {
                is String -> mSchemeParams!!.get(key) as Any
                is Int -> mSchemeParams!!.get(key)!!.toInt()
                is Long -> mSchemeParams!!.get(key)!!.toLong()
                is Float -> mSchemeParams!!.get(key)!!.toFloat()
                is Double -> mSchemeParams!!.get(key)!!.toDouble()
                is Boolean -> mSchemeParams!!.get(key)!!.toBoolean()
                else -> default
            }
        }
        return defaultParam
    }
}

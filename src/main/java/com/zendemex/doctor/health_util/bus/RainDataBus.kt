/*
 * Keeps one StickyLiveData per event name in a concurrent map, created on demand by with() and
 * dropped when an owner is destroyed and no observers remain. Every setValue or postValue raises
 * the instance's mVersion. Each observer is wrapped in a StickyObserver, which compares that
 * version with the one seen at registration. This lets observers skip the value LiveData replays
 * on subscription unless sticky delivery was asked for.
 */
package com.zendemex.doctor.health_util.bus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.concurrent.ConcurrentHashMap

/**
 * 1、使用此封装的消息通信支持粘性事件传输
 * 2、当sticky=true 之后，上层某些组件内部可能会重复调用onChanged回调到，这样就需要在外部加锁进行其他处理
 * 3、owner生命周期结束(ON_DESTROY)时，会自动从eventMap中remove对应eventName的StickyLiveData
 * The type Rain data bus.
 */
object RainDataBus {
    /**
     * Keyed by event name; every instance gets its map key at construction so its lifecycle hook
     * can remove itself.
     */
    private val eventMap: ConcurrentHashMap<String, StickyLiveData<*>> = ConcurrentHashMap()

    /**
     *
     * 给广播发送消息的对象
     * @param <T>
    </T> */
    class StickyLiveData<T>(private val eventName: String) : LiveData<T>() {

        // Set only by setStickyData/postStickyData; StickyObserver checks it just for non-null to
        // decide whether a replayed value may be delivered.
        var mStickyLiveData: T? = null

        /**
         * 消息版本号，每次setValue/postValue时+1
         */
        var mVersion: Int = 0

        /**
         * 不能在后台线程调用
         *
         * @param stickyData
         */
        fun setStickyData(stickyData: T) {
            mStickyLiveData = stickyData
            // Goes through the overridden setValue, so mVersion rises before delivery and
            // already-registered observers treat the value as new.
            setValue(stickyData)
        }

                                                                                                    //在LiveData基础上增加可响应粘性消息的功能
        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            // Plain observe is non-sticky, so an observer sees only values sent after it
            // registers.
            observeSticky(owner,false,observer)
        }
        /**
         * 可在后台线程使用，但是并不是原子操作；应该锁住任何在后台线程改变mVersion变量值的地方
         *
         * @param value
         */
        public override fun postValue(value: T) {
            // The increment happens at once on the calling thread, but LiveData delivers only the
            // latest pending post, so two quick posts raise mVersion by 2 and deliver one value.
            mVersion++//其实这里保存的是一个一个消息版本号，（发送一个消息之后消息版本号 +1），每个Observer用于判断当前的消息是否为新消息
            super.postValue(value)//这里的value既是消息
        }

        /**
         * 不能在后台线程使用
         *
         * @param value
         */
        public override fun setValue(value: T) {
            mVersion++//其实这里保存的是一个一个消息版本号，（发送一个消息之后消息版本号 +1），每个Observer用于判断当前的消息是否为新消息
            super.setValue(value)
        }

        /**
         * postValue可在后台线程执行
         *
         * @param stickyData
         */
        fun postStickyData(stickyData: T) {
            mStickyLiveData = stickyData
            postValue(stickyData)
        }

        // With sticky true, the current value that LiveData replays when the owner becomes active
        // is passed through even though its version is not newer.
        fun observeSticky(
            owner: LifecycleOwner,
            sticky: Boolean,
            observer: Observer<in T>
        ) {

            //此处注册owner对象的生命周期感知器，
            owner.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    // The entry goes only with its last observer, so other owners keep receiving.
                    // A later with() then builds a new instance whose mVersion starts again at 0.
                    if (event == Lifecycle.Event.ON_DESTROY && !hasObservers()) {
                        eventMap.remove(eventName)//owner销毁时，将该事件从eventMap中删除
                    }
                }
            })
            // StickyObserver captures mVersion here, so anything sent before this call counts as
            // old.
            super.observe(owner, StickyObserver(this, sticky, observer))
        }
    }

    /**
     *
     * 按eventName获取对应的StickyLiveData，不存在时创建并保存
     */
    fun <T> with(eventName: String):StickyLiveData<T>{

        // The cast is unchecked, so callers using one name with different type arguments share the
        // same instance.
        var liveData=eventMap[eventName] as StickyLiveData<T>?//从eventMap中取出对应的StickyLiveData
        if (liveData==null){
            liveData=StickyLiveData<T>(eventName)
            eventMap[eventName]=liveData
        }

        return liveData
    }

    /**
     * Same lookup-or-create as with().
     */
    fun <T> getStickyLiveData(eventName: String) = with<T>(eventName)

}

/*
 * Filters LiveData callbacks by a version number so an observer ignores what was sent before it
 * subscribed. It records the bus's mVersion at construction and forwards a value only when the bus
 * has moved past it. It also forwards an old value when sticky is set and sticky data exists.
 */
package com.zendemex.doctor.health_util.bus

import androidx.lifecycle.Observer

/**
 * 使用其他方式处理广播
 * The type Sticky observer.
 *
 * @param <T>
 * the type parameter
</T> */
class StickyObserver<T>
    (
       private val stickyLiveData: RainDataBus.StickyLiveData<T>,
    private val sticky: Boolean,
    private val observer: Observer<in T>
) : Observer<T> {



    private var lastVersion: Int = stickyLiveData.mVersion//构造时记录当前版本号，只接收此后发送的消息

    //LiveData中的消息发送的时候,version+1.当LiveData中的version和lastVersion不一致的时候才接收有效
    override fun onChanged(t: T) {

        val str="lastVersion is $lastVersion --- mVersion is "+stickyLiveData.mVersion+" --- observer is $observer"


        // Example: created at mVersion 3, the replay on start sees 3 >= 3 and is dropped unless
        // sticky; a later setValue makes it 4, which is delivered and stored as lastVersion.
        if (lastVersion >= stickyLiveData.mVersion) {
            if (sticky && stickyLiveData.mStickyLiveData != null) {
                observer.onChanged(t)
            }
            return
        }
        lastVersion = stickyLiveData.mVersion
        observer.onChanged(t)
    }


}

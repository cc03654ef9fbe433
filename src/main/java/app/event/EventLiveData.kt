/*
 * Wraps each value in an EventWrapper before setting or posting it.
 */
package app.event

import com.zendemex.doctor.event.EventBaseLiveData

class EventLiveData<T : Any> : EventBaseLiveData<T> {
    /**
     * The !! throws if the wrapper is null.
     */
    constructor(d: EventWrapper<T>?) : super(d!!)

    constructor() : super()

    fun setEvent(value: T) = super.setValue(EventWrapper(value))

    fun postEvent(value: T) = super.postValue(EventWrapper(value))
}

package com.zendemex.doctor.event

import androidx.lifecycle.MutableLiveData
import app.event.EventWrapper

/** LiveData of one-shot events: each value is wrapped so an observer handles it once. */
open class EventBaseLiveData<T : Any> : MutableLiveData<EventWrapper<T>> {
    constructor(value: EventWrapper<T>) : super(value)

    constructor() : super()
}

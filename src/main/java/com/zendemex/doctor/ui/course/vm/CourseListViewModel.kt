/*
 * Generic refresh view model whose no-argument constructor takes the application from AppContext
 * and throws when it is null.
 */
package com.zendemex.doctor.ui.course.vm

import android.app.Application

import app.util.AppContext

import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel

class CourseListViewModel<T : Any>(context: Application) : IRefreshViewModel<T>(context) {
    constructor() : this(AppContext.getApplication()!!)
}

/*
 * Boolean LiveData observer whose onChanged ignores every value.
 */
package com.zendemex.doctor.base

import androidx.lifecycle.Observer

/**
 * 空
 */
  object EmptyBooleanObserver : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
    }
}

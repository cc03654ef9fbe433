package com.zendemex.doctor.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dubmic.basic.bean.ResponseBean
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.apiCall
import com.zendemex.doctor.framework.vm.IViewModel
import kotlinx.coroutines.launch

/**
 * Follows and unfollows a user by id; the follow state is the relation the server answers (0 none, 1 following,
 * 2 followed by them, 3 mutual).
 */
open class FollowViewModel : IViewModel() {
    private val followState = MutableLiveData<Int>()

    fun getFollowState(): LiveData<Int> = followState

    fun follow(userId: String) = relation("/user/relation/follow", userId) { Api.userApi().follow(userId) }

    fun unFollow(userId: String) = relation("/user/relation/unFollow", userId) { Api.userApi().unFollow(userId) }

    private fun relation(path: String, userId: String, call: suspend () -> ResponseBean<Int>) {
        viewModelScope.launch {
            val bean = checkResponse(apiCall(path, mapOf("displayFollowId" to userId)) { call() })
            if (bean.result == 1 && bean.data != null) followState.postValue(bean.data)
        }
    }
}

package com.zendemex.doctor.video.list

import android.view.View
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.CommonCardItemBean
import com.zendemex.doctor.video.activity.VideoPlayFragment

/**
 * Plays the video tapped in a consultant's video list: of the entries of the cards in "dataList", the one at
 * "position", by the contentId of its scheme, with the play auth of the course ("course") on VideoPlayFragment.
 */
class VideoListPlayerActivity : IActivity() {

    override fun initLayout() = R.layout.activity_video_play

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val cards: List<CommonCardBean<Any>> = Gson().fromJson(intent.getStringExtra("dataList"),
            object : TypeToken<List<CommonCardBean<Any>>>() {}.type) ?: emptyList()
        val entryType = object : TypeToken<List<CommonCardItemBean>>() {}.type
        val video = cards.flatMap { GsonUtils.parseWithType<List<CommonCardItemBean>>(it.item, entryType) ?: emptyList() }
            .getOrNull(intent.getIntExtra("position", 0))
        val contentId = video?.scheme?.let { SchemeRouter.parseQuery(SchemeRouter.getInstance().parseUrl(it))["contentId"] }
        if (video == null || contentId.isNullOrEmpty()) return finish()
        val fragment = VideoPlayFragment.newInstance(video.scheme, auth = true, subjectId = contentId,
            title = video.title.orEmpty(), albumId = intent.getStringExtra("course").orEmpty())
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commitNowAllowingStateLoss()
    }
}

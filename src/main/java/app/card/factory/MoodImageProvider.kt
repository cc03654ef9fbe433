/*
 * Builds lists of mood entries, each pairing a text from the remote config with a local PNG file
 * URI. loadMoodImages picks the mood or moodReason map by page type and calls createMoodImage once
 * for each index from 1 to the map size. createMoodImage looks up the text by the index as a
 * string key and builds the file name from a page prefix plus the index. Any failure while
 * building an entry yields a fixed placeholder entry, so the list length always equals the map
 * size.
 */
package app.card.factory

import android.net.Uri

import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.bean.MoodImageAndContentBean

import zendemex.base.model.AppConstants

import app.consult.prefs.DisplayConfig
import app.consult.prefs.LogUtil

import java.io.File

object MoodImageProvider {
    //加载图片
    fun loadMoodImages(type: Int): MutableList<MoodImageAndContentBean> {
        //遍历输出获取的文字和图片路径
        val imageAndContent: MutableList<MoodImageAndContentBean> = mutableListOf()
            // If the basic config block is null, or the type is none of the four pages, an empty
            // list is returned.
            if (CurrentData.remoteConfig().get().basic != null) {
                if (type == AppConstants.pageOne || type == AppConstants.pageTwo) {
                    // Indices run 1..size and are used later as the string keys "1", "2", and so
                    // on; a map whose keys are not exactly 1..n makes some lookups fail and
                    // produce placeholder entries.
                    for (i in 1..CurrentData.remoteConfig().get().basic.mood.size){
                        val moodImage = createMoodImage(type, i)
                        imageAndContent.add(moodImage)
                    }
                } else if(type == AppConstants.pageThree || type == AppConstants.pageFour) {
                    for (i in 1..CurrentData.remoteConfig().get().basic.moodReason.size) {
                        val moodImage = createMoodImage(type, i)
                        imageAndContent.add(moodImage)
                    }
                }
            }

        return imageAndContent
    }

    fun createMoodImage(pageType: Int, number: Int): MoodImageAndContentBean {
        try {
            // Paths are built by plain concatenation, so resourcePath must already end with a
            // separator; for example, page one with number 3 gives resourcePath + "m_3.png".
            val rootPath = DisplayConfig.getInstance().resourcePath
            val text: String
            val imageUri: Uri

            when (pageType) {
                AppConstants.pageOne -> {
                    // The !! throws when the key is missing; the catch below turns that into the
                    // placeholder entry.
                    text = CurrentData.remoteConfig().get().basic.mood[number.toString()]!!
                    val imagePath = rootPath + "m_" + number + ".png"
                    // Uri.fromFile only builds a file URI, and nothing here checks that the PNG
                    // exists.
                    imageUri = Uri.fromFile(File(imagePath))
                }
                AppConstants.pageTwo -> {

                    text = CurrentData.remoteConfig().get().basic.mood[number.toString()]!!
                    val imagePath = rootPath + "m_s_" + number + ".png"
                    imageUri = Uri.fromFile(File(imagePath))
                }
                AppConstants.pageThree -> {                   
                    text = CurrentData.remoteConfig().get().basic.moodReason[number.toString()]!!
                    val imagePath = rootPath + "reason_" + number + ".png"
                    imageUri = Uri.fromFile(File(imagePath))
                }
                AppConstants.pageFour -> {
                    text = CurrentData.remoteConfig().get().basic.moodReason[number.toString()]!!
                    val imagePath = rootPath + "reason_select_" + number + ".png"
                    imageUri = Uri.fromFile(File(imagePath))
                }
                else -> {
                    // Unknown page types reuse the page-one text and file name.
                    text = CurrentData.remoteConfig().get().basic.mood[number.toString()]!!
                    val imagePath = rootPath + "m_" + number + ".png"
                    imageUri = Uri.fromFile(File(imagePath))
                }
            }

            return MoodImageAndContentBean(text, number, imageUri, false)
        }catch (exception: Exception){
            // Any exception in the lookup, including a null basic block, ends here instead of
            // reaching the caller.
            LogUtil.e("somao--", "    获取图片异常,没有图片资源什么的  图片类型 type = $pageType  图片编号i = $number")
            //取不到文字或图片时返回占位的内容和 Uri
            val url = "http://no.png"
            val url1 = Uri.parse(url)

            // Every failure returns the same placeholder with number 1, whatever number was
            // requested, so the returned number cannot show which item failed.
            return MoodImageAndContentBean("未匹配", 1, url1, false)
        }

    }

}

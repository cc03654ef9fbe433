package com.zendemex.doctor.bean

import com.dubmic.basic.cache.UserDefaults
import com.zendemex.base.BaseApplication
import java.io.File

/** Keeps the area dictionary (JSON from the config's areaDict URL) and the URL query it came with. */
class AnalysisUtil private constructor() {
    companion object {
        private const val VERSION_KEY = "area_dict_version"
        private val instance by lazy { AnalysisUtil() }
        fun get() = instance
    }

    private val file: File? get() = BaseApplication.instance?.let { File(it.filesDir, "area_dict.json") }

    fun initJson(json: String) {
        file?.writeText(json)
    }

    fun putVersion(query: String?) {
        UserDefaults.getInstance().setValue(VERSION_KEY, query ?: "")
    }

    fun checkUpVersion(query: String?): Boolean =
        file?.exists() != true || UserDefaults.getInstance().getValue(VERSION_KEY, "") != (query ?: "")
}

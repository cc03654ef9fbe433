/*
 * Background job that copies the bundled asset folder "video" into the app's external "login"
 * directory, unless that directory already has an entry named consult_login. onHandleWork checks
 * the target directory and its listing first. copyFilesFromAssets then walks the asset tree
 * recursively, creating folders and streaming each file across.
 */
package com.zendemex.doctor.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.dubmic.basic.log.Log
import java.io.File
import java.io.FileOutputStream

class LoginVideoCopyService : JobIntentService() {

    companion object {

        fun start(context: Context) {

            enqueueWork(context, LoginVideoCopyService::class.java, 6, Intent())
        }
    }

    override fun onHandleWork(intent: Intent) {

        val dirFile = getExternalFilesDir("login") ?: run {
            stopSelf()
            return
        }
        if (!dirFile.isDirectory) {
            stopSelf()
            return
        }
        var isExist = false
        val listFiles = dirFile.listFiles()
        listFiles?.forEach {
            Log.d("mylog", "file---" + it.name)
            if (it.name == "consult_login") {
                isExist = true
            }
        }
        if (!isExist) {
            val filePath = dirFile.absolutePath

            copyFilesFromAssets(this,"video",filePath)
        } else {
            stopSelf()
        }
    }

    fun copyFilesFromAssets(context: Context, oldPath: String, newPath: String) {
        try {
            // assets.list returns the children of an asset path, so a non-empty result is taken as
            // a folder and an empty one is treated as a file.
            var fileNames = context.assets.list(oldPath)!!

            if (fileNames.isNotEmpty()) {//如果是目录
                File(newPath).mkdirs()//如果文件夹不存在，则递归
                for (fileName:String in fileNames) {
                    copyFilesFromAssets(
                        context,
                        oldPath + File.separator + fileName,
                        newPath + File.separator + fileName)
                }
            } else {//如果是文件
                val  input = context.assets.open(oldPath);
                val output = FileOutputStream(File(newPath))
                var byteArray = ByteArray(1024)
                var length:Int

                // read returns -1 at the end of the stream, and only the bytes actually read are
                // written from the 1024-byte buffer.
                while(input.read(byteArray).also { length = it }!=-1){
                    output.write(byteArray,0,length)
                }
                output.flush()
                input.close()
                output.close()
            }
        } catch (e: Exception) {
            // Each path is caught in its own call, so an error on one file still lets its parent's
            // loop go on to the next sibling.
            e.printStackTrace()
        }

    }
}

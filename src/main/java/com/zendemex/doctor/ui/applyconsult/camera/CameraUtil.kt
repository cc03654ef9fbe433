/*
 * Drives the back camera with the old Camera API. openCamera must run before takePicture, and
 * closeCamera undoes it so openCamera can run again. Preview starts as soon as the TextureView's
 * surface exists, or later through its listener. The captured JPEG bytes go to a timestamped file,
 * and release also drops the listener.
 */
package com.zendemex.doctor.ui.applyconsult.camera

import android.app.Activity
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.Surface
import android.view.TextureView
import java.io.File

/**
 * 相机工具: the back camera's preview on a TextureView; takePicture writes the JPEG to the cache folder and reports its path
 * (null when there is no camera or no picture).
 */
@Suppress("DEPRECATION")
class CameraUtil(private val activity: Activity, private val rotation: Int, private val texture: TextureView) {

    interface CameraBackListener {
        fun cameraPath(path: String?)
    }

    private var listener: CameraBackListener? = null
    private var camera: Camera? = null

    fun setCameraBackListener(listener: CameraBackListener) {
        this.listener = listener
    }

    fun openCamera() {
        // A second call does nothing while a camera is open.
        if (camera != null) return
        // If opening fails, camera stays null; preview calls then do nothing and takePicture
        // reports null.
        camera = try { Camera.open() } catch (e: RuntimeException) { null }
        // Display rotation maps to (90 − degrees) mod 360: ROTATION_0 gives 90, ROTATION_90 gives
        // 0, ROTATION_180 gives 270, ROTATION_270 gives 180.
        val degrees = when (rotation) { Surface.ROTATION_90 -> 0; Surface.ROTATION_180 -> 270; Surface.ROTATION_270 -> 180; else -> 90 }
        camera?.setDisplayOrientation(degrees)
        val surface = texture.surfaceTexture
        // If the surface is not ready yet, preview starts when it becomes available.
        if (surface != null) startPreview(surface) else texture.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) = startPreview(st)
            override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {}
            // Returning true lets the TextureView release the SurfaceTexture.
            override fun onSurfaceTextureDestroyed(st: SurfaceTexture) = true
            override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}
        }
    }

    private fun startPreview(surface: SurfaceTexture) {
        camera?.setPreviewTexture(surface)
        camera?.startPreview()
    }

    fun takePicture() {
        // With no open camera, the listener hears null and nothing is taken; ?: Unit only makes
        // the expression a valid return.
        val open = camera ?: return listener?.cameraPath(null) ?: Unit
        // The lambda is the JPEG callback, the third argument.
        open.takePicture(null, null) { data, _ ->
            if (data == null || data.isEmpty()) {
                listener?.cameraPath(null)
            } else {
                // Uses external cache when there is one, else internal cache; the name is the
                // current time in milliseconds.
                val file = File(activity.externalCacheDir ?: activity.cacheDir, "${System.currentTimeMillis()}.jpg")
                file.writeBytes(data)
                listener?.cameraPath(file.path)
            }
        }
    }

    /**
     * Safe to call with no camera open; afterwards openCamera can open it again.
     */
    fun closeCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    fun release() {
        closeCamera()
        // A picture still in progress then reports to no one.
        listener = null
    }
}

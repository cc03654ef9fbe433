/*
 * Turns a press on one full-width button into a recording session. The touch listener calls start
 * and stop. start opens the microphone and launches a background thread, while stop only clears
 * the volatile flag that this thread polls. The thread writes frames until the flag drops, then
 * closes the device and file and posts the result back to the UI thread for the listener. A new
 * press can start only after the previous one has stopped.
 */
package com.zendemex.im.widget

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import app.core.main.media.record.AudioFrame
import com.dubmic.basic.view.UIToast
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Hold to talk: records 44.1 kHz stereo PCM while pressed into a file of AudioFrame blocks (ended by a block of
 * length 0 with the duration) and hands it to the listener on release; under a second is dropped.
 */
class ChatVoiceWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface RecordListener {
        fun onRecordFinished(file: File, time: Long)
        fun onStart()
    }

    private var listener: RecordListener? = null
    private val button = TextView(context)

    @Volatile
    private var recording = false
    private var recorder: Thread? = null

    init {
        val dp = resources.displayMetrics.density
        button.text = "按住 说话"
        button.gravity = Gravity.CENTER
        addView(button, LayoutParams(LayoutParams.MATCH_PARENT, (120 * dp).toInt()))
        // Returning true for every event keeps the up and cancel events coming to this button
        // after the down.
        button.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stop()
            }
            true
        }
    }

    fun setListener(listener: RecordListener) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    private fun start() {
        if (recording) return
        val file = File(context.cacheDir, "voice_" + System.currentTimeMillis() + ".pcm")
        // At 44,100 samples a second, two channels and two bytes each, the stream is 176,400 bytes
        // a second. Each read fills one minimum-sized buffer, while the device gets twice that
        // size.
        val size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT)
        val record = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, size * 2)
        } catch (e: Exception) {
            UIToast.show(context, "无法录音，请检查麦克风权限")
            return
        }
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            UIToast.show(context, "无法录音，请检查麦克风权限")
            return
        }
        recording = true
        button.text = "松开 发送"
        listener?.onStart()
        recorder = Thread {
            val started = System.currentTimeMillis()
            var duration = 0L
            DataOutputStream(FileOutputStream(file).buffered()).use { out ->
                val buffer = ByteArray(size)
                record.startRecording()
                while (recording) {
                    val read = record.read(buffer, 0, buffer.size)
                    // Duration is wall-clock time since the thread began, taken after each read,
                    // not a sample count; a read of 0 or an error code writes no frame but still
                    // updates it.
                    duration = System.currentTimeMillis() - started
                    if (read > 0) AudioFrame(buffer, read, duration).write(out)
                }
                record.stop()
                record.release()
                AudioFrame(ByteArray(0), 0, duration).write(out)
            }
            post {
                // Runs on the UI thread. A release after 800 ms gives a duration under 1000, so
                // the file is deleted and a toast is shown in place of the listener call.
                if (duration < 1000) {
                    file.delete()
                    UIToast.show(context, "说话时间太短")
                } else {
                    listener?.onRecordFinished(file, duration)
                }
            }
        }.also { it.start() }
    }

    /**
     * Changes only the flag and the label; the thread finishes the file afterwards, so the
     * listener is called some time after this returns.
     */
    private fun stop() {
        if (!recording) return
        recording = false
        button.text = "按住 说话"
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val SAMPLE_RATE = 44100
    }
}

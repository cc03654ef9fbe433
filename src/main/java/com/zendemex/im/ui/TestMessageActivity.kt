/*
 * Shows a test screen whose four buttons share single listener instances and whose three text
 * views each select a fixed id string. Selecting an id stores it in data and rebuilds the labels
 * of the send and call buttons so they end with that id. The layout comes from initLayout, and all
 * the wiring happens in initView, both of which are IActivity hooks.
 */
package com.zendemex.im.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity

class TestMessageActivity : IActivity() {

    /**
     * The currently selected id. It starts as "888888", matching the first selectable text view,
     * and each id text view click overwrites it.
     */
    private var data = "888888"

    override fun initLayout(): Int {
        return R.layout.activity_message_list_activity

    }

    override fun initView() {
        // Each listener comes from its class's companion object, so one object is reused for every
        // click and every activity instance.
        findViewById<Button>(R.id.txt_send).setOnClickListener(SendClickListener.instance)
        findViewById<Button>(R.id.txt_call).setOnClickListener(CallClickListener.instance)
        findViewById<Button>(R.id.video).setOnClickListener(VideoClickListener.instance)
        findViewById<Button>(R.id.select).setOnClickListener(SelectClickListener.instance)

        // Each id view sets data before concatenating it into both labels, so the labels always
        // show the last id tapped; for example, tapping the 666666 view makes both labels end in
        // "666666".
        findViewById<TextView>(R.id.text_888888).setOnClickListener {
            data = "888888"
            findViewById<Button>(R.id.txt_send).text = "发送消息 userid " + data
            findViewById<Button>(R.id.txt_call).text = "打电话id" + data
        }
        findViewById<TextView>(R.id.text_486579674034601984).setOnClickListener {
            data = "486579674034601984"
            findViewById<Button>(R.id.txt_send).text = "发送消息 userid " + data
            findViewById<Button>(R.id.txt_call).text = "打电话id" + data
        }
        findViewById<TextView>(R.id.text_666666).setOnClickListener {
            data = "666666"
            findViewById<Button>(R.id.txt_send).text = "发送消息 userid " + data
            findViewById<Button>(R.id.txt_call).text = "打电话id" + data
        }
    }

    /**
     * The listener is nested but not inner, so it holds no reference to the activity, which lets
     * one static instance serve any number of activities.
     */
    private class SendClickListener : View.OnClickListener {
        companion object {
            val instance = SendClickListener()
        }

        override fun onClick(v: View?) {
        }

    }

    private class CallClickListener : View.OnClickListener {
        companion object {
            val instance = CallClickListener()
        }

        override fun onClick(v: View?) {
        }

    }

    private class VideoClickListener : View.OnClickListener {
        companion object {
            val instance = VideoClickListener()
        }

        override fun onClick(v: View?) {
        }

    }

    private class SelectClickListener : View.OnClickListener {
        companion object {
            val instance = SelectClickListener()
        }

        override fun onClick(v: View?) {
        }

    }

    override fun onRequestData() {
    }
}

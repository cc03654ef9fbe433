package com.zendemex.base.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dubmic.basic.http.net.ConfigConstant

/** Hidden debug page: shows the API scheme and host this run uses and lets a tester point the app at another one. */
class LocalConfigActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scheme = EditText(this).apply { setText(ConfigConstant.SCHEME) }
        val host = EditText(this).apply { setText(ConfigConstant.HOST) }
        val save = Button(this).apply {
            text = "保存"
            setOnClickListener {
                if (host.text.isNotBlank()) {
                    ConfigConstant.SCHEME = scheme.text.toString().trim()
                    ConfigConstant.HOST = host.text.toString().trim()
                    Toast.makeText(this@LocalConfigActivity, ConfigConstant.SCHEME + ConfigConstant.HOST, Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(scheme)
            addView(host)
            addView(save)
        })
    }
}

package com.zendemex.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dubmic.basic.http.net.ConfigConstant;

/** The hidden local configuration screen (opened from the Me tab once the one-time code passes): the API scheme and host this run talks to. */
public class LocalConfigActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText scheme = new EditText(this);
        scheme.setText(ConfigConstant.SCHEME);
        EditText host = new EditText(this);
        host.setText(ConfigConstant.HOST);
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(v -> {
            ConfigConstant.SCHEME = scheme.getText().toString().trim();
            ConfigConstant.HOST = host.getText().toString().trim();
            finish();
        });
        layout.addView(scheme);
        layout.addView(host);
        layout.addView(save);
        setContentView(layout);
    }
}

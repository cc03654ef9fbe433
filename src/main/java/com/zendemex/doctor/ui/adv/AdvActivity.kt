package com.zendemex.doctor.ui.adv

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zendemex.doctor.push.keys.PushKeys
import com.zendemex.doctor.ui.SplashActivity

/** The advert screen: shows AdvPictureFragment with this intent's extras as its arguments; when the advert ends, opens the main page with the advert's target (if any) as its skip target. */
class AdvActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, AdvPictureFragment().apply { arguments = intent.extras }).commit()
        }
    }

    fun normalFinish(scheme: String?) {
        startActivity(Intent().setClassName(this, SplashActivity.MAIN_PAGE).putExtra(PushKeys.skipKey(), scheme))
        finish()
    }
}

/*
 * Shows the phone or tablet intro layout; goMain records that permissions were confirmed, returns
 * RESULT_OK and closes.
 */
package com.pelvimex.android.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.util.CommonUtils
import com.pelvimex.android.CApplication
import com.pelvimex.android.R

class IntroActivity : AppCompatActivity() {
    fun goMain(view : View){
        CApplication.prefs!!.confirmPermission = true
        setResult(RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(CommonUtils.isTablet(this)){
            setContentView(R.layout.activity_tablet_intro)

        }else{
            setContentView(R.layout.activity_intro)
        }
    }

    /**
     * Starting any activity from this screen also finishes it, so the intro does not stay in the
     * back stack.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        finish()
    }
}

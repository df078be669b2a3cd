/*
 * Shows the getting-started layout, and getStrat opens NewHomeActivity.
 */
package com.ixnotor.bjpvs.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ixnotor.bjpvs.R
import androidx.appcompat.app.AppCompatActivity

class GettingStartedActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_getting_started)
    }

    /**
     * The single View parameter fits a layout onClick handler. This screen is not finished, so
     * pressing back returns to it.
     */
    fun getStrat(v: View){
        startActivity(  Intent(this@GettingStartedActivity, NewHomeActivity::class.java))
    }
}

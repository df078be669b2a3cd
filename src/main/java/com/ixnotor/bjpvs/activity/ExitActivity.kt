/*
 * Builds the exit screen from the shared AppConfig.mapList, to which HomeActivity appends store
 * entries, and loads VideoStatusPrefs when it is created. The activity is its own click listener
 * for the three labels, and onClick picks the action by the clicked view's id: rate opens the
 * store page, exit closes the task's activities, and cancel returns to a new HomeActivity.
 */
package com.ixnotor.bjpvs.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listadapter.AppListAdapter
import app.status.AppConfig
import app.status.VideoStatusPrefs
import com.ixnotor.bjpvs.R
import androidx.appcompat.app.AppCompatActivity

/**
 * Exit screen that shows AppConfig.mapList as a three-column grid, with rate, exit and cancel
 * actions.
 */
class ExitActivity : AppCompatActivity(), View.OnClickListener {

    private var appContext: Context? = null
    private var settingsHelper: VideoStatusPrefs? = null
    private var adsList: RecyclerView? = null

    private var lblRate: TextView? = null
    private var lblExit: TextView? = null
    private var lblCancel: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        appContext = this@ExitActivity
        // appContext was set on the line above, so this non-null assertion holds here and again
        // where the adapter is built.
        settingsHelper = VideoStatusPrefs.getOrCreate(appContext!!)
        settingsHelper?.loadPreferences()

        val layoutAdv = findViewById<RelativeLayout>(R.id.layoutAdv)
        lblRate = findViewById(R.id.lblRate)
        lblExit = findViewById(R.id.lblExit)
        lblCancel = findViewById(R.id.lblCancel)

        adsList = findViewById(R.id.listAdv)
        val numberOfColumns =  3
        val gridLayoutManager =  GridLayoutManager(appContext, numberOfColumns)
        adsList?.layoutManager = gridLayoutManager
        adsList?.itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()

        adsList?.adapter = AppListAdapter(appContext!!, AppConfig.mapList)

        lblRate?.setOnClickListener(this)
        lblExit?.setOnClickListener(this)
        lblCancel?.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so that click does nothing.
        when(v?.id) {
            R.id.lblRate -> {
                val browserIntent =  Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext?.getPackageName()))
                startActivity(browserIntent)
            }
            R.id.lblExit -> {
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so the app closes instead of going back to HomeActivity.
                finishAffinity()
            }

            R.id.lblCancel -> {
                // Cancel starts a new HomeActivity instead of going back, then finishes this
                // screen so it does not stay on the back stack.
                startActivity(Intent(appContext, HomeActivity::class.java))
                finish()

            }
        }
    }



}

/*
 * Shows the wallpapers of AppConfig.tagList in a ViewPager, starting at the index passed as the
 * pos extra, and sets the page in view as the device wallpaper. applyWallpaper and openSearch each
 * take a View, which is the shape a layout's onClick attribute needs.
 */
package com.ixnotor.bjpvs.activity

import android.app.WallpaperManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.listadapter.PhotoPagerAdapter
import app.status.AppConfig
import com.ixnotor.bjpvs.R
import java.io.IOException
import java.net.URL

/**
 * Pages through AppConfig.tagList from the tapped wallpaper ("pos") and sets the shown one as the
 * device wallpaper.
 */
class WallpaperDetailActivity : AppCompatActivity() {
    private var pager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_detail)
        pager = findViewById(R.id.pager)
        pager?.adapter = PhotoPagerAdapter(this, AppConfig.tagList)
        // If the pos extra is absent, the first page opens.
        pager?.currentItem = intent.getIntExtra("pos", 0)
    }

    fun applyWallpaper(v: View) {
        // Ad pages have no image.
        val url = AppConfig.tagList[pager!!.currentItem].tagName ?: return
        // Downloading and setting the wallpaper run on a new thread, since network access on the
        // main thread is not allowed. The result toast is posted back with runOnUiThread.
        Thread {
            val message = try {
                // use closes the stream after setStream, even when the call fails. Only an
                // IOException is turned into the Error message.
                URL(url).openStream().use { WallpaperManager.getInstance(this).setStream(it) }
                "Wallpaper Set"
            } catch (e: IOException) {
                "Error"
            }
            runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
        }.start()
    }

    fun openSearch(v: View) {
        // Acts only as the back button does.
        onBackPressed()
    }
}

/*
 * Builds the home screen: a navigation drawer plus three horizontal lists of videos, wallpapers
 * and text quotes, each filled by a POST request started from onCreate. Each loader checks
 * connectivity, shows the shared progress dialog and posts the app tag and token. When the answer
 * arrives, the loader clears the matching shared list in AppConfig, refills it from the "data"
 * array and hands it to a new adapter. Drawer items either close the drawer, open another screen
 * or hand off to an outside intent. onCreate also shows a first-run disclaimer and counts launches
 * toward a rating prompt, both tracked through VideoStatusPrefs.
 */
package com.ixnotor.bjpvs.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.Volley
import com.google.android.material.navigation.NavigationView
import com.ixnotor.bjpvs.R
import app.listadapter.TextAdapter
import app.listadapter.VideoAdapter
import app.listadapter.WallpaperAdapter
import org.json.JSONException
import app.status.AppConfig
import app.status.TextItem
import app.status.VideoItem
import app.status.VideoStatusPrefs
import app.status.VideoTag

class NewHomeActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    private lateinit var drawer: DrawerLayout
    private lateinit var toggle: ActionBarDrawerToggle
    private lateinit var navView: NavigationView
    /**
     * Set to this activity in onCreate; the loaders and the share code dereference it with !!, so
     * they must not run before onCreate.
     */
    private var con: Context? = null

    private var videoList: RecyclerView? = null
    private var wallpaperList: RecyclerView? = null
    private var quoteList: RecyclerView? = null

    /**
     * Kept only for the video list; the wallpaper and quote adapters are assigned straight to
     * their views and not stored.
     */
    private var videoAdapter: VideoAdapter? = null
    /**
     * One dialog is shared by all three loaders; each success, parse failure and network error
     * path dismisses it.
     */
    private var progressDialog: ProgressDialog? = null
    private var preferences: VideoStatusPrefs? = null

    /**
     * The View parameter fits the android:onClick handler signature; nothing in this class calls
     * these three methods, and each starts its screen with a plain explicit intent.
     */
    fun openTextActivty(view: View) {
        val intent = Intent(this, TextActivity::class.java)
        startActivity(intent)
    }
    fun openVideoActivty(view: View) {
        val intent = Intent(this, VideoActivity::class.java)
        startActivity(intent)
    }
    fun openWallpaperActivty(view: View) {
        val intent = Intent(this, WallpaperActivity::class.java)
        startActivity(intent)
    }

    /**
     * Same text and button as the first-run dialog in onCreate, reachable again from the drawer;
     * pressing Ok stores 1 under firstKey, while closing the dialog any other way stores nothing.
     */
    private fun showDisclaimer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        }
        AlertDialog.Builder(this)
            .setTitle("Disclaimer")
            .setMessage("All videos/images are for entertainment purpose only. All videos/images are downloaded from internet and from social media, if you have any issue with any video/image then please contact us with video/image details. We will remove that video/image from this. Enjoy Watching Video/image. We will add more videos/images daily.")
            .setPositiveButton("Ok") { _, _ ->
                preferences?.saveInt(
                    VideoStatusPrefs.Factory.firstKey, 1
                )
            }
            .show()
    }

    private fun loadQuotes() {
        // Without a network the method returns before showing the dialog, so the quote list keeps
        // whatever adapter it had, none on first start.
        if (!AppConfig.isNetworkAvailable(con!!)) return
        progressDialog?.show()
        // The endpoint is appended to currentCategory by plain string concatenation, so
        // currentCategory must hold the full base address.
        val url = AppConfig.currentCategory + AppConfig.textStatusEndpoint
        val params = hashMapOf<String, String>()
        params["category_name"] = AppConfig.appTag
        params["secure_token_key"] = AppConfig.secureToken
        // The answer replaces what the shared AppConfig list held, so a new screen shows no repeats.
        val request = QuotesRequest(url, params, { response ->
            try {
                // getJSONArray and getString throw JSONException when a key is missing; the catch
                // only dismisses the dialog, so the shared list may keep the items parsed before
                // the failure and the view keeps its old adapter.
                val jsonArray = response.getJSONArray("data")
                AppConfig.textItemList.clear()
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    val item = TextItem()
                    item.text = obj.getString("text_message")
                    // Every quote parsed here gets kind 1.
                    item.kind = 1
                    AppConfig.textItemList.add(item)
                }
                quoteList?.adapter = TextAdapter(con!!, AppConfig.textItemList)
                progressDialog?.dismiss()
            } catch (ignored: JSONException) {
                progressDialog?.dismiss()
            }
        }, { _ ->
            progressDialog?.dismiss()
        })
        // Caching is off, so each call goes to the server rather than being answered from Volley's
        // response cache.
        request.setShouldCache(false)
        val requestQueue = Volley.newRequestQueue(con!!)
        requestQueue.add(request)
    }

    private fun loadVideos() {
        if (!AppConfig.isNetworkAvailable(con!!)) return
        progressDialog?.show()
        val url = AppConfig.currentCategory + AppConfig.videoOfDayEndpoint
        val params = hashMapOf<String, String>()
        params["category_name"] = AppConfig.appTag
        params["secure_token_key"] = AppConfig.secureToken
        // Only page 1 is requested; nothing in this class asks for later pages.
        params["pagination"] = "yes"
        params["page_no"] = "1"
        val request = VideosRequest(url, params, { response ->
            try {
                val jsonArray = response.getJSONArray("data")
                AppConfig.videoList.clear()
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    val item = VideoItem()
                    // Keys map to fields as written, e.g. video_name goes into date and user_view
                    // into author; anything reading VideoItem depends on this exact pairing.
                    item.url = obj.getString("video_id")
                    item.name = obj.getString("video_disp_name")
                    item.thumbnail = obj.getString("video_thumbnail")
                    item.date = obj.getString("video_name")
                    item.author = obj.getString("user_view")
                    item.description = obj.getString("user_download")
                    item.type = 1
                    AppConfig.videoList.add(item)
                }
                // videoAdapter is replaced by a fresh adapter on each successful load.
                videoAdapter = VideoAdapter(con!!, AppConfig.videoList)
                videoList?.adapter = videoAdapter
                progressDialog?.dismiss()
            } catch (ignored: JSONException) {
                progressDialog?.dismiss()
            }
        }, { _ ->
            progressDialog?.dismiss()
        })
        request.setShouldCache(false)
        val requestQueue = Volley.newRequestQueue(con!!)
        requestQueue.add(request)
    }

    private fun loadWallpapers() {
        if (!AppConfig.isNetworkAvailable(con!!)) return
        progressDialog?.show()
        val url = AppConfig.currentCategory + AppConfig.wallpaperEndpoint
        val params = hashMapOf<String, String>()
        params["category_name"] = AppConfig.appTag
        params["secure_token_key"] = AppConfig.secureToken
        params["pagination"] = "yes"
        params["page_no"] = "1"
        val request = WallpapersRequest(url, params, { response ->
            try {
                val jsonArray = response.getJSONArray("data")
                // Wallpapers are stored as VideoTag objects in AppConfig.tagList, with the image
                // value held in tagName and tagType set to 1.
                AppConfig.tagList.clear()
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    val tag = VideoTag()
                    tag.tagName = obj.getString("image")
                    tag.tagType = 1
                    AppConfig.tagList.add(tag)
                }
                wallpaperList?.adapter = WallpaperAdapter(con!!, AppConfig.tagList)
                progressDialog?.dismiss()
            } catch (ignored: JSONException) {
                progressDialog?.dismiss()
            }
        }, { _ ->
            progressDialog?.dismiss()
        })
        request.setShouldCache(false)
        val requestQueue = Volley.newRequestQueue(con!!)
        requestQueue.add(request)
    }


    private fun openMoreApps() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        }
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")
            )
        )
    }

    private fun onNavigationItemSelectedPrivacy() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        }
        startActivity(Intent(this, PrivacyActivity::class.java))
    }

    /**
     * Ids not listed here are ignored, yet returning true still reports every selection as
     * handled; each branch closes the drawer itself.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> onNavigationItemSelectedHome()
            R.id.nav_quotes -> onNavigationItemSelectedQuotes()
            R.id.nav_wallpaper -> onNavigationItemSelectedWallpaper()
            R.id.nav_disclaimar -> showDisclaimer()
            R.id.nav_Privacy -> onNavigationItemSelectedPrivacy()
            R.id.nav_more -> openMoreApps()
            R.id.nav_share -> onNavigationItemSelectedShare()
            R.id.nav_download -> onNavigationItemSelectedDownload()
            R.id.nav_rate -> onNavigationItemSelectedRate()
        }
        return true
    }

    /**
     * Home and download only close the drawer and start nothing else.
     */
    private fun onNavigationItemSelectedHome() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        }
    }

    private fun onNavigationItemSelectedDownload() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        }
    }

    private fun onNavigationItemSelectedQuotes() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        }
        startActivity(Intent(this, TextActivity::class.java))
    }

    private fun onNavigationItemSelectedWallpaper() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        }
        startActivity(Intent(this, WallpaperActivity::class.java))
    }

    private fun onNavigationItemSelectedShare() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        }
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        // Subject and message both use app_name; the body adds the store link for this package.
        val subject = con?.resources?.getString(R.string.app_name)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        val vAppName = con?.resources?.getString(R.string.app_name)
        val shareMessage =
            "\nDownload " + vAppName + " App for Lattest Video Status\n\n"
        val shareBody = shareMessage + "https://play.google.com/store/apps/details?id=com.ixnotor.bjpvs \n\n"
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(sendIntent, "choose one"))
    }

    private fun onNavigationItemSelectedRate() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        }
        // The market scheme asks the device's store app to open the page for this activity's own
        // package name.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + con?.packageName)
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_home)
        // con must be set before the dialog and the preferences are made, because both are built
        // from it.
        con = this
        progressDialog = ProgressDialog(con)
        preferences = VideoStatusPrefs.Factory.getOrCreate(con!!)
        // Loaded before the Factory values are read by the first-run and rating checks below.
        preferences?.loadPreferences()
        val toolbar = findViewById(R.id.toolbar_main) as Toolbar
        setSupportActionBar(toolbar)
        drawer = findViewById(R.id.drawer_layout) as DrawerLayout
        toggle = ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Replaces the up arrow with a menu icon, so the toolbar's home button shows as a drawer
        // toggle.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_baseline_menu_24)
        navView = findViewById(R.id.nav_view) as NavigationView
        navView.setNavigationItemSelectedListener(this)
        progressDialog?.setMessage(resources.getString(R.string.loading_data))
        progressDialog?.setCancelable(false)
        // Each list scrolls horizontally; the loaders later attach adapters to these views from
        // their response callbacks.
        videoList = findViewById<RecyclerView>(R.id.listVideo)
        videoList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        videoList?.itemAnimator = DefaultItemAnimator()
        wallpaperList = findViewById<RecyclerView>(R.id.listWallpaper)
        wallpaperList?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        wallpaperList?.itemAnimator = DefaultItemAnimator()
        quoteList = findViewById<RecyclerView>(R.id.listQuotes)
        quoteList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        quoteList?.itemAnimator = DefaultItemAnimator()
        // The three requests run at the same time and may finish in any order; each one replaces
        // only its own list.
        loadVideos()
        loadWallpapers()
        loadQuotes()
        // A firstOpenCount of 0 shows the disclaimer on this launch; pressing Ok stores 1 under
        // firstKey.
        if (VideoStatusPrefs.Factory.firstOpenCount == 0) {
            AlertDialog.Builder(this)
                .setTitle("Disclaimer")
                .setMessage("All videos/images are for entertainment purpose only. All videos/images are downloaded from internet and from social media, if you have any issue with any video/image then please contact us with video/image details. We will remove that video/image from this. Enjoy Watching Video/image. We will add more videos/images daily.")
                .setPositiveButton("Ok") { _, _ ->
                    preferences?.saveInt(
                        VideoStatusPrefs.Factory.firstKey, 1
                    )
                }
                .show()
        }
        // rateusFlag must be non-null here or !! throws; when it is false, no counting or prompt
        // happens.
        if (VideoStatusPrefs.Factory.rateusFlag!!) {
            val count = VideoStatusPrefs.Factory.rateusCount
            // the counter starts over once the rating prompt has been shown
            var newCount = 0
            // Worked example: stored counts 0 through 4 are saved back as 1 through 5, so the
            // prompt shows on the sixth launch counted from 0. Then 0 is saved whatever button is
            // pressed, because the save below runs right after show().
            if (count == 5) {
                AlertDialog.Builder(this@NewHomeActivity)
                    .setTitle("Rate this app")
                    .setMessage("If you are enjoying Bhakti Video Status, Please take a moment to rate it.Thanks !")
                    .setPositiveButton(
                        "RATE NOW"
                    ) { _, _ ->
                        val rateNowIntent = Intent(Intent.ACTION_VIEW)
                        rateNowIntent.data = Uri.parse("market://details?id=" + packageName)
                        startActivity(rateNowIntent)
                        // RATE NOW also stores true under isRateusKey, after starting the store
                        // intent.
                        preferences?.saveBoolean(
                            VideoStatusPrefs.Factory.isRateusKey, true
                        )
                    }
                    .setNegativeButton(
                        "LATER"
                    ) { _, _ -> }
                    .show()
            } else {
                newCount = count + 1
            }
            preferences?.saveInt(VideoStatusPrefs.Factory.rateusCountKey, newCount)
        }
    }


}

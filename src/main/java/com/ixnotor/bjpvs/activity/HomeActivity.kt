/*
 * Runs the home screen. On creation it loads preferences, fetches store entries into the shared
 * AppConfig.mapList when that list holds at most one entry, and then shows a one-time disclaimer
 * and a counted rate prompt. The navigation handlers set selectedScreen and go through openScreen
 * to openSelectedScreen, which starts the matching activity. The fetch is a Volley POST built from
 * AppConfig's category prefix, endpoint, app code and secureToken, and parseStoreList appends the
 * JSON reply to mapList. Pressing back opens ExitDialog.
 */
package com.ixnotor.bjpvs.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import app.status.AppConfig
import app.status.ExitDialog
import app.status.JsonRequest
import app.status.VideoStatusPrefs
import com.ixnotor.bjpvs.R
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("WrongViewCast", "ObsoleteSdkInt")
class HomeActivity : AppCompatActivity() {

    private var appContext: Context? = null
    private var settingsHelper: VideoStatusPrefs? = null
    /**
     * 0 until a button is pressed; values 1 to 3 are set by the handlers below and mapped to
     * activities in openSelectedScreen.
     */
    private var selectedScreen : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home)
        appContext = this
        settingsHelper = VideoStatusPrefs.getOrCreate(appContext!!)
        settingsHelper?.loadPreferences()

        val layoutAdv = findViewById<RelativeLayout>(R.id.layoutAdv)

        // mapList lives in AppConfig and outlives this activity, so a later HomeActivity, such as
        // the one started from the exit screen's cancel, skips the fetch once an earlier reply has
        // added two or more entries.
        if(AppConfig.mapList.size <= 1) {
            fetchData()
        }

        // Both dialogs read VideoStatusPrefs values, so they run after loadPreferences above.
        disclaimer(this)
        rateDialog(this)

    }

    private fun disclaimer(activity: HomeActivity) {
        // Only the Ok button saves 1 under firstKey, so a dialog dismissed any other way shows
        // again on the next creation.
        if (VideoStatusPrefs.firstOpenCount == 0) {
            AlertDialog.Builder(this)
                    .setTitle("Disclaimer")
                    .setMessage(
                            "All videos/images are for entertainment purpose only. All videos/images are downloaded from internet and from social media, if you have any issue with any video/image then please contact us with video/image details. We will remove that video/image from this. Enjoy Watching Video/image. We will add more videos/images daily."
                    )
                    .setPositiveButton("Ok") { dialog, _ ->
                        activity.settingsHelper?.saveInt(VideoStatusPrefs.firstKey, 1)
                    }
                    .show()
        }
    }

    private fun rateDialog(activity: HomeActivity) {
        // When each launch loads the last saved count, launches see 0, 1 and 2, and the prompt
        // appears on the third, so it shows once in every three openings while the flag is set.
        if (VideoStatusPrefs.rateusFlag!!) {
            if (VideoStatusPrefs.rateusCount == 2) {
                AlertDialog.Builder(this)
                        .setTitle("Rate this app")
                        .setMessage(
                                "If you are enjoying Krishna Video Status, Please take a moment to rate it.Thanks !"
                        )
                        .setPositiveButton("RATE NOW") { dialog, which ->
                            val i = Intent(Intent.ACTION_VIEW)
                            i.data = Uri.parse("market://details?id=" + activity.packageName)
                            activity .startActivity(i)
                            // RATE NOW saves isRateusKey as true after starting the store, while
                            // LATER saves nothing.
                            activity.settingsHelper?.saveBoolean(
                                    VideoStatusPrefs.isRateusKey,
                                    true
                            )
                        }.setNegativeButton("LATER") { dialog, which ->

                        }.show()

                // The count resets as soon as the prompt is shown, whichever button is pressed.
                settingsHelper?.saveInt(VideoStatusPrefs.rateusCountKey, 0)

            } else {
                settingsHelper?.saveInt(VideoStatusPrefs.rateusCountKey, VideoStatusPrefs.rateusCount + 1)
            }
        }
    }

    private fun fetchData() {
        // Without a network no request is sent, and mapList stays small enough that the next
        // creation tries again.
        if(AppConfig.isNetworkAvailable(appContext!!)) {
            // The native prefix and the endpoint are joined with no separator, so the prefix must
            // end where the endpoint path begins.
            val url = AppConfig.currentCategory + AppConfig.adsAppEndpoint
            val params = HashMap<String, String>()

            params["application_id"] = AppConfig.appCode
            // The token MainActivity stored in secureToken, either cached or read that
            // day.
            params["secure_token_key"] = AppConfig.secureToken

            val request = AdsAppRequest(url, params, Response.Listener<JSONObject> {
             response ->  parseStoreList(response)
            }, Response.ErrorListener { error -> onFetchError(error) })

            // Volley's response cache is skipped, so each fetch goes to the network.
            request.setShouldCache(false)
            // A new request queue is created for each fetch.
            Volley.newRequestQueue(appContext!!).add(request)
        }
    }

    private fun parseStoreList(response: JSONObject) {
        // The reply must hold a "data" array of objects with name, store_link and icon strings. A
        // missing key stops the loop at that element, entries parsed before it stay in mapList,
        // and the exception is swallowed.
        try {
            val data = response.getJSONArray("data")
            val length = data.length()

            for (i in 0 until length) {
                // Get current json object
                val jobj = data.getJSONObject(i)

                val map = HashMap<String,String>()
                map["name"] = jobj.getString("name")
                map["store_link"] = jobj.getString("store_link")
                map["icon"] = jobj.getString("icon")

                AppConfig.mapList.add(map)
            }

        } catch (e: JSONException) {
        }
    }

    /**
     * Failed requests leave mapList unchanged.
     */
    private fun onFetchError(error: VolleyError) {
    }

    fun openCamera(v: View) {
        selectedScreen = 1
        openScreen(selectedScreen)
    }

    fun openWallpaper(v: View) {
        selectedScreen = 2
        openScreen(selectedScreen)
    }

    fun openTextStatus(v: View) {
        selectedScreen = 3
        openScreen(selectedScreen)
    }

    /**
     * 1 opens video, 2 wallpaper, 3 text and 4 the exit screen; any other value, including the
     * initial 0, starts nothing.
     */
    fun openSelectedScreen() {
        when (selectedScreen) {
            1 -> {
                startActivity(Intent(this@HomeActivity, VideoActivity::class.java))
            }
            2 -> {
                startActivity(Intent(this@HomeActivity, WallpaperActivity::class.java))
            }
            3 -> {
                startActivity(Intent(this@HomeActivity, TextActivity::class.java))
            }
            4 -> {
                startActivity(Intent(appContext, ExitActivity::class.java))
            }

        }

    }


    /**
     * The caller has already stored the choice in selectedScreen, which openSelectedScreen reads.
     */
    private fun openScreen(i: Int) {
        openSelectedScreen()
    }

    /**
     * Opens this app's store listing through the market: scheme, built from its package name.
     */
    fun rateUs(v: View) {
        startActivity(
                Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appContext?.packageName)
                )
        )
    }

    /**
     * Shares a plain-text message with the app name as the subject, through a chooser.
     */
    fun shareApp(v: View) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appContext?.resources?.getString(R.string.app_name))
        val shareMessage = ("\nDownload " + appContext?.resources?.getString(R.string.app_name) + " App for Lattest Video Status\n\n"
                + "https://play.google.com/store/apps/details?id=com.example.statusapp"
                + " \n\n")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        startActivity(Intent.createChooser(sharingIntent, "choose one"))
    }

    fun moreApp(v: View) {
        startActivity(
                Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")
                )
        )
    }

    /**
     * Back opens the exit dialog instead of finishing the activity.
     */
    override fun onBackPressed() {
        ExitDialog(this).show()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Every fetch is a POST through JsonRequest; only the url, params and listeners
     * vary.
     */
    internal class AdsAppRequest(
            url: String,
            params: HashMap<String, String>,
            listener: Response.Listener<JSONObject>,
            errorListener: Response.ErrorListener
    ) : JsonRequest(Request.Method.POST, url, params, listener, errorListener)

}

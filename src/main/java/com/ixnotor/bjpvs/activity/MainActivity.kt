/*
 * Runs the splash screen, which prepares shared state and then moves on to GettingStartedActivity.
 * It sets AppConfig.currentCategory from the native library, starts Mobile Ads and loads
 * preferences, then resolves AppConfig.secureToken. When the saved date equals today, the saved
 * token is used; otherwise one read of the Firebase "users" reference is trimmed and saved with
 * today's date. Either path then checks permissions: if all are granted, navigation is scheduled
 * for three seconds later, and if not they are requested and the result callback schedules
 * navigation.
 */
package com.ixnotor.bjpvs.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.status.AppConfig
import app.status.VideoStatusPrefs
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.ixnotor.bjpvs.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : AppCompatActivity() {
    /**
     * Filled in onCreate before any check; hasAllPermissions and getPermissions assert it is
     * non-null, so they must not run earlier.
     */
    private var permissions : Array<String>? = null
    private var database: FirebaseDatabase? = null
    private var appContext: Context? = null
    var settingsHelper: VideoStatusPrefs? = null
    /**
     * Today's date as a dd/MM/yyyy string, compared with the saved date and saved along with a
     * newly read token.
     */
    var todayDate: String? = null
    private var usersRef: DatabaseReference? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must be called before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        appContext = this
        setContentView(R.layout.activity_main)

        // This native string becomes the URL prefix to which HomeActivity's fetch appends
        // adsAppEndpoint.
        AppConfig.currentCategory = stringFromJNI()

        MobileAds.initialize(this) {
        }

        settingsHelper = VideoStatusPrefs.getOrCreate(appContext!!)
        settingsHelper?.loadPreferences()

        database = FirebaseDatabase.getInstance()
        usersRef = database?.getReference("users")

        permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                "android.permission.SET_WALLPAPER"
        )


        // Uses the device's default time zone, so the saved date stops matching after local
        // midnight and the next launch reads the token again.
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val currentDate = sdf.format(Date())
        todayDate = currentDate

        // With no date saved, the default does not match today, so a first run takes the Firebase
        // path.
        val prefDate= settingsHelper?.getString(VideoStatusPrefs.currDateKey,"01/01/2000")!!

        if(prefDate==todayDate){
            AppConfig.secureToken = settingsHelper?.getString(VideoStatusPrefs.tokenKey, "tokan")!!
            if (checkPermissions(this@MainActivity)) {
                onPermissionsGranted(this@MainActivity)
            } else {
                // Request code 111 is the one onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this@MainActivity, getPermissions(this@MainActivity)!!, 111)
            }
        }else {
            fetchUserToken()
        }
    }

    companion object {

        // Loads the library that provides stringFromJNI()
        init {
            System.loadLibrary("native-lib")
        }

        /**
         * Finishing the splash means back from the getting-started screen does not return here.
         */
        private fun openGettingStarted(activity: MainActivity) {
            activity.startActivity( Intent(activity, GettingStartedActivity::class.java)
            )
            activity.finish()
        }

        /**
         * Companion helpers take the activity as an argument because they have no instance of
         * their own.
         */
        fun onPermissionsGranted(activity: MainActivity) {
            activity.scheduleNavigation()
        }

        fun checkPermissions(activity: MainActivity): Boolean {
            return activity.hasAllPermissions()
        }

        fun getPermissions(activity: MainActivity): Array<String>? {
            return activity.permissions
        }
    }

    private fun fetchUserToken() {

        // Reads the reference once and keeps no listener attached afterwards.
        usersRef?.addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Drops the first 7 characters and the last one of the stored value
                AppConfig.secureToken = dataSnapshot.getValue().toString().subSequence(7, dataSnapshot.getValue().toString().length - 1).toString()
                // Saving the trimmed token with today's date lets later launches that day skip
                // Firebase; a stored value of 20 characters leaves the 12 at indices 7 to 18.
                settingsHelper?.saveString(VideoStatusPrefs.tokenKey, dataSnapshot.getValue().toString().subSequence(7, dataSnapshot.getValue().toString().length - 1).toString())
                settingsHelper?.saveString(VideoStatusPrefs.currDateKey, todayDate!!)

                if (checkPermissions(this@MainActivity)) {
                    onPermissionsGranted(this@MainActivity)
                } else {
                    ActivityCompat.requestPermissions(this@MainActivity, getPermissions(this@MainActivity)!!, 111)
                }
            }

            // A failed read keeps the token cached on an earlier day and moves on as a same-day start.
            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
                AppConfig.secureToken = settingsHelper?.getString(VideoStatusPrefs.tokenKey, "tokan")!!
                if (checkPermissions(this@MainActivity)) {
                    onPermissionsGranted(this@MainActivity)
                } else {
                    ActivityCompat.requestPermissions(this@MainActivity, getPermissions(this@MainActivity)!!, 111)
                }
            }
        })
    }

    /**
     * Native method implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    private external fun stringFromJNI(): String

    /**
     * Schedules the navigation to the [GettingStartedActivity]
     */
    private fun scheduleNavigation() {
        // The no-argument Handler uses the current thread's Looper, here the main thread.
        val handler = Handler()
        val activity = this@MainActivity

        handler.postDelayed({ openGettingStarted(activity) }, 3000)
    }

    /**
     * Checks whether all permissions have granted or not
     */
    private fun hasAllPermissions(): Boolean {
        for (permission in permissions!!) {
            // Returns false at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Navigation is scheduled whatever grantResults holds, so denied permissions do not block
        // the app from moving on.
        if (requestCode == 111) {
            scheduleNavigation()
        }
    }

    // do nothing.
    override fun onBackPressed() {
    }
}

package com.ixnotor.bjpvs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.status.AppConfig
import app.status.VideoStatusPrefs
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stub.ApiServer

/**
 * Base of the app's tests: the API stand-in running, the app's process-wide state as at a fresh
 * start, and the permissions that MainActivity asks granted, as a user who allows them would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_NETWORK_STATE, "android.permission.SET_WALLPAPER"
    )

    @Before
    fun freshProcess() {
        ApiServer.start()
        System.clearProperty("firebase.database.file")
        VideoStatusPrefs.instance = null
        AppConfig.videoList.clear(); AppConfig.randomVideoList.clear(); AppConfig.tagList.clear()
        AppConfig.mapList.clear(); AppConfig.textItemList.clear()
        AppConfig.vData = AppConfig.videoList
        AppConfig.currentCategory = "http://127.0.0.1:" + System.getProperty("api.port", "8089") + "/"
        AppConfig.secureToken = "local-token-2026"
        shadowOf(app).grantPermissions(*permissions)
    }

    /** Taps [view] in the row of [list] at [position] and returns the screen it starts. */
    fun tap(activity: Activity, list: RecyclerView, position: Int, view: Int = R.id.image): Intent {
        list.scrollToPosition(position)
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(view).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    /** Takes the device offline; the call returned brings the network back. */
    fun goOffline(): () -> Unit {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(null)
        connectivity.clearAllNetworks()
        return {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        }
    }

    /** Makes the API fail as a server that can't be reached does; the call returned brings it back. */
    fun serverDown(): () -> Unit {
        val api = AppConfig.currentCategory
        AppConfig.currentCategory = "http://127.0.0.1:1/"
        return { AppConfig.currentCategory = api }
    }

    /** Taps the retry in [connection] while the API fails, waits for it to show again, then taps it with the API back. */
    fun retryPastAFailure(connection: View) {
        val back = serverDown()
        connection.findViewById<View>(R.id.txtRetry).performClick()
        waitFor("the retry view after a failed request") { connection.visibility == View.VISIBLE }
        back()
        connection.findViewById<View>(R.id.txtRetry).performClick()
    }

    /** Runs the main looper until [done] holds, as the app waits on its background work. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}

/*
 * Drives the getting-started, home, privacy and exit screens under Robolectric against the local
 * API that AppTest starts. The tests check which screen each button or drawer item starts, what
 * the home rows hold, and how the disclaimer and rate prompts use the VIDEOSTATUS preferences.
 * started takes the next intent the activity launched, so each check consumes exactly one intent.
 * count returns -1 for a list that has no adapter yet.
 */
package com.ixnotor.bjpvs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.status.AppConfig
import app.status.ExitDialog
import com.google.android.material.navigation.NavigationView
import com.ixnotor.bjpvs.activity.ExitActivity
import com.ixnotor.bjpvs.activity.GettingStartedActivity
import com.ixnotor.bjpvs.activity.HomeActivity
import com.ixnotor.bjpvs.activity.NewHomeActivity
import com.ixnotor.bjpvs.activity.PrivacyActivity
import com.ixnotor.bjpvs.activity.TextActivity
import com.ixnotor.bjpvs.activity.VideoActivity
import com.ixnotor.bjpvs.activity.WallpaperActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTest() {

    private fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    private fun alerts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()

    private fun prefs() = app.getSharedPreferences("VIDEOSTATUS", 0)

    private fun count(activity: Activity, list: Int) = activity.findViewById<RecyclerView>(list).adapter?.itemCount ?: -1

    @Test
    fun gettingStartedOpensHome() {
        val start = Robolectric.setupActivity(GettingStartedActivity::class.java)
        start.findViewById<View>(R.id.btnStart).performClick()
        assertEquals(NewHomeActivity::class.java.name, started(start)?.component?.className)
    }

    @Test
    fun homeRowsFillFromTheApiAndOpenTheirScreens() {
        val rows = listOf(R.id.listVideo, R.id.listWallpaper, R.id.listQuotes)
        val screen = Robolectric.buildActivity(NewHomeActivity::class.java).setup()
        // Because count stays -1 until a list gets its adapter, waiting for values of at least
        // zero waits until all three rows are set, even empty ones.
        waitFor("the three rows") { rows.all { count(screen.get(), it) >= 0 } }
        // A new home screen in the same process shows each item once.
        val home = screen.recreate().get()
        waitFor("the three rows again") { rows.all { count(home, it) >= 0 } }
        assertEquals(10, count(home, R.id.listVideo))
        assertEquals(5, count(home, R.id.listWallpaper))
        assertEquals(8, AppConfig.tagList.size)
        assertEquals(8, count(home, R.id.listQuotes))
        // Each label must start exactly the screen paired with it. Because started consumes that
        // intent, the next check sees only its own.
        for ((button, screen) in listOf(R.id.lblVideos to VideoActivity::class, R.id.lblWallpapers to WallpaperActivity::class, R.id.lblQuotes to TextActivity::class)) {
            home.findViewById<View>(button).performClick()
            assertEquals(screen.java.name, started(home)?.component?.className)
        }
    }

    @Test
    fun drawerItemsDoWhatTheyRouteTo() {
        val home = Robolectric.setupActivity(NewHomeActivity::class.java)
        val menu = home.findViewById<NavigationView>(R.id.nav_view).menu
        // Calls the activity's drawer handler directly and returns whatever intent it started, or
        // null if it started none.
        fun select(id: Int): Intent? = home.onNavigationItemSelected(menu.findItem(id)).let { started(home) }
        assertEquals(TextActivity::class.java.name, select(R.id.nav_quotes)?.component?.className)
        assertEquals(WallpaperActivity::class.java.name, select(R.id.nav_wallpaper)?.component?.className)
        assertEquals(PrivacyActivity::class.java.name, select(R.id.nav_Privacy)?.component?.className)
        assertEquals("market://details?id=com.ixnotor.bjpvs", select(R.id.nav_rate)?.dataString)
        assertTrue(select(R.id.nav_more)!!.dataString!!.startsWith("https://play.google.com/store/apps/developer"))
        assertEquals(Intent.ACTION_CHOOSER, select(R.id.nav_share)?.action)
        // The home and download drawer items start no screen.
        assertNull(select(R.id.nav_home))
        assertNull(select(R.id.nav_download))
        // The disclaimer item starts no intent, so it is checked by the count of shown alert
        // dialogs growing by one.
        val shown = alerts().size
        select(R.id.nav_disclaimar)
        assertEquals(shown + 1, alerts().size)
    }

    @Test
    fun disclaimerShowsUntilOkIsPressed() {
        Robolectric.setupActivity(NewHomeActivity::class.java)
        // single() fails unless exactly one alert shows on a first launch, and here that alert is
        // the disclaimer.
        alerts().single().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("Ok to be saved") { prefs().getInt("first", 0) == 1 }
        // reset forgets the dialogs shown so far, so the check after the next launch sees only
        // that launch's dialogs.
        ShadowDialog.reset()
        Robolectric.setupActivity(NewHomeActivity::class.java)
        assertTrue(alerts().isEmpty())
    }

    @Test
    fun ratePromptOnTheLaunchTheCounterNames() {
        // Trace: with first already 1 and the counter at 4, the first launch shows nothing and
        // raises the counter to 5. The next launch shows the rate prompt and resets the counter to
        // 0.
        prefs().edit().putInt("first", 1).putBoolean("isRateus", true).putInt("RateusCount", 4).commit()
        Robolectric.setupActivity(NewHomeActivity::class.java)
        assertTrue(alerts().isEmpty())
        assertEquals(5, prefs().getInt("RateusCount", -1))
        Robolectric.setupActivity(NewHomeActivity::class.java)
        assertEquals(1, alerts().size)
        assertEquals(0, prefs().getInt("RateusCount", -1))
    }

    @Test
    fun privacyPageLoadsItsUrl() {
        val privacy = Robolectric.setupActivity(PrivacyActivity::class.java)
        val url = shadowOf(privacy.findViewById<WebView>(R.id.webview1)).lastLoadedUrl
        // The loaded URL is passed as the failure message, so a mismatch prints it.
        assertTrue(url, url.endsWith("privacy-policy.html"))
    }

    @Test
    fun oldHomeFetchesMoreAppsAndBackShowsTheExitDialog() {
        val home = Robolectric.setupActivity(HomeActivity::class.java)
        // The more-apps list is filled in the background; the API returns three entries, and the
        // first is named Quotes Daily.
        waitFor("the more-apps list") { AppConfig.mapList.size == 3 }
        assertEquals("Quotes Daily", AppConfig.mapList[0]["name"])
        home.findViewById<View>(R.id.btnVideos).performClick()
        assertEquals(VideoActivity::class.java.name, started(home)?.component?.className)

        // Back on the old home shows an ExitDialog whose grid holds the same three apps. Cancel
        // closes only the dialog and leaves the home screen running.
        home.onBackPressed()
        val exit = ShadowDialog.getLatestDialog() as ExitDialog
        assertEquals(3, exit.findViewById<RecyclerView>(R.id.listAdv).adapter!!.itemCount)
        exit.findViewById<View>(R.id.lblCancel).performClick()
        assertFalse(exit.isShowing)
        assertFalse(home.isFinishing)
    }

    @Test
    fun oldHomeHasItsOwnDisclaimerAndThreeLaunchRateCycle() {
        Robolectric.setupActivity(HomeActivity::class.java)
        alerts().single().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("Ok to be saved") { prefs().getInt("first", 0) == 1 }
        ShadowDialog.reset()
        // On the old home a counter of 2 is enough for the prompt on the next launch, unlike the 4
        // needed on the new home above, and the prompt again resets the counter to 0.
        prefs().edit().putBoolean("isRateus", true).putInt("RateusCount", 2).commit()
        Robolectric.setupActivity(HomeActivity::class.java)
        assertEquals(1, alerts().size)
        assertEquals(0, prefs().getInt("RateusCount", -1))
    }

    @Test
    fun exitScreenRatesExitsOrGoesBackToTheOldHome() {
        // On ExitActivity, rate starts the store link, and cancel returns to HomeActivity and
        // finishes the exit screen. Exit on a second instance finishes that instance as well.
        val exit = Robolectric.setupActivity(ExitActivity::class.java)
        exit.findViewById<View>(R.id.lblRate).performClick()
        assertEquals("market://details?id=com.ixnotor.bjpvs", started(exit)?.dataString)
        exit.findViewById<View>(R.id.lblCancel).performClick()
        assertEquals(HomeActivity::class.java.name, started(exit)?.component?.className)
        assertTrue(exit.isFinishing)

        val other = Robolectric.setupActivity(ExitActivity::class.java)
        other.findViewById<View>(R.id.lblExit).performClick()
        assertTrue(other.isFinishing)
    }
}

/*
 * Robolectric tests of the video screens: the three-tab pager, the paged latest and popular grids,
 * the detail players, download and share, and the downloads list. Screens share data through
 * static lists in AppConfig, so a detail started with only a position reads what a grid loaded
 * earlier. Paging tests load page 1, recreate the activity, then scroll to the end with the server
 * down and again once it is back, expecting the new screen to go on with page 2.
 */
package com.ixnotor.bjpvs

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.status.AppConfig
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixnotor.bjpvs.activity.DetailActivity
import com.ixnotor.bjpvs.activity.DetailActivity1
import com.ixnotor.bjpvs.activity.VideoActivity
import com.ixnotor.bjpvs.activity.VideoViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

class VideoTest : AppTest() {
    /**
     * A getter, so the path is rebuilt from AppConfig.prefsName on each use rather than fixed when
     * the test class is made.
     */
    private val folder get() = File(Environment.getExternalStorageDirectory(), "Download/" + AppConfig.prefsName)

    private fun grid(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id)

    /**
     * Gives -1 while no adapter is set, so a wait for a page count cannot match before the grid
     * has one.
     */
    private fun count(list: RecyclerView) = list.adapter?.itemCount ?: -1

    private fun playing(detail: Activity): String {
        // Waits until the PlayerView has a player, then reads the URI of its current media item;
        // any missing link in that chain throws.
        waitFor("a page in view") { detail.findViewById<PlayerView>(R.id.playerview)?.player != null }
        return detail.findViewById<PlayerView>(R.id.playerview).player!!.currentMediaItem!!.playbackProperties!!.uri.toString()
    }

    /** Scrolls [list] to its end while the API fails, then again once it answers. */
    private fun scrollToEndPastAFailure(list: RecyclerView) {
        // serverDown hands back the call that restores the server, and it is called only after the
        // failed request has ended.
        val back = serverDown()
        list.scrollBy(0, 10_000)
        // The scroll to the end must open a dialog at once, and its closing is taken as the end of
        // the failed request.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor("the failed page") { !ShadowDialog.getLatestDialog().isShowing }
        back()
        // At the end, a further scroll down would not move the list, so it steps back 100 pixels
        // first and then reaches the end again, giving the second request its chance.
        list.scrollBy(0, -100)
        list.scrollBy(0, 10_000)
    }

    private fun title(detail: Activity) = detail.findViewById<TextView>(R.id.category_name).text.toString()

    @Test
    fun tabsPagerAndTitleStayInStep() {
        val videos = Robolectric.setupActivity(VideoActivity::class.java)
        val pager = videos.findViewById<ViewPager>(R.id.view_pager)
        val bar = videos.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        val title = videos.findViewById<TextView>(R.id.title)
        assertEquals("Latest Status", title.text)
        // Selecting a tab moves the pager (tab_popular to page 1), and moving the pager selects
        // the tab (page 2 to tab_downloads); the title follows both.
        bar.selectedItemId = R.id.tab_popular
        assertEquals(1, pager.currentItem)
        assertEquals("Popular Status", title.text)
        pager.currentItem = 2
        assertEquals(R.id.tab_downloads, bar.selectedItemId)
        assertEquals("My Downloads", title.text)
    }

    @Test
    fun latestGridPagesWithAnAdAfterEverySixVideosAndOpensTheTappedOne() {
        // Built through the controller rather than setupActivity, so it can be recreated below
        // over the loaded list.
        val screen = Robolectric.buildActivity(VideoActivity::class.java).setup()
        waitFor("page 1") { count(grid(screen.get(), R.id.listLatest)) == 11 }
        // Page 1 gives 11 entries with a type-2 entry at 6, and page 2 brings the grid to 16 with
        // the next at 13, so each follows six others: 0–5 before 6, and 7–12 before 13.
        assertEquals(2, AppConfig.videoList[6].type)
        // A new screen over the loaded list goes on with page 2, also after a page that failed.
        val videos = screen.recreate().get()
        val list = grid(videos, R.id.listLatest)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(6))
        scrollToEndPastAFailure(list)
        waitFor("page 2") { count(list) == 16 }
        assertEquals(2, AppConfig.videoList[13].type)

        val open = tap(videos, list, 8)
        assertEquals(DetailActivity::class.java.name, open.component?.className)
        val detail = Robolectric.buildActivity(DetailActivity::class.java, open).setup().get()
        assertTrue(playing(detail).endsWith("/clip08.mp4"))
        assertEquals("Flag Hoisting", title(detail))
    }

    @Test
    fun latestGridOfflineShowsRetryThatLoadsAgain() {
        val online = goOffline()
        val videos = Robolectric.setupActivity(VideoActivity::class.java)
        assertEquals(View.VISIBLE, videos.findViewById<View>(R.id.layoutConnection).visibility)
        online()
        retryPastAFailure(videos.findViewById(R.id.layoutConnection))
        waitFor("page 1") { count(grid(videos, R.id.listLatest)) == 11 }
        assertEquals(View.GONE, videos.findViewById<View>(R.id.layoutConnection).visibility)
    }

    @Test
    fun popularGridOpensTheTappedVideoInItsFeed() {
        val back = serverDown()
        val screen = Robolectric.buildActivity(VideoActivity::class.java).setup()
        // Looked up under the popular grid's parent, so it is that page's retry view and not
        // whichever layoutConnection a lookup on the whole activity finds first.
        val retry = (grid(screen.get(), R.id.listPopular).parent as View).findViewById<View>(R.id.layoutConnection)
        waitFor("the retry view") { retry.visibility == View.VISIBLE }
        back()
        retry.findViewById<View>(R.id.txtRetry).performClick()
        waitFor("the popular page") { count(grid(screen.get(), R.id.listPopular)) == 11 }
        // A fixed first name holds only when the request asks for most_download=1, which ApiServer
        // sorts by user_download; otherwise it shuffles.
        assertEquals("Rally Crowd at Dawn", AppConfig.randomVideoList[0].name)
        // A new screen over the loaded list goes on with page 2 and shows it, also after a page that failed.
        val videos = screen.recreate().get()
        val list = grid(videos, R.id.listPopular)
        var shown = false
        // onChanged comes only from a full data-set change notice, so the flag proves that page 2
        // was announced to the grid, not merely added to its list.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { shown = true }
        })
        scrollToEndPastAFailure(list)
        waitFor("page 2 shown") { shown }
        assertEquals(16, count(list))
        val open = tap(videos, list, 1)
        assertEquals(DetailActivity1::class.java.name, open.component?.className)
        assertTrue(open.getStringExtra("VideoLink")!!.endsWith("/clip05.mp4"))
        val detail = Robolectric.buildActivity(DetailActivity1::class.java, open).setup().get()
        assertTrue(playing(detail).endsWith("/clip05.mp4"))
        assertEquals("Village Roads Opened", title(detail))
    }

    @Test
    fun feedShowsTheAdLayoutOnAnAdPage() {
        val videos = Robolectric.setupActivity(VideoActivity::class.java)
        waitFor("page 1") { count(grid(videos, R.id.listLatest)) == 11 }
        // Started straight at position 6, where page 1 puts its type-2 entry, so the feed page
        // there must show layoutAdv and hide layoutData.
        val detail = Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("position", 6)).setup().get()
        waitFor("the ad page") { detail.findViewById<View>(R.id.layoutAdv).visibility == View.VISIBLE }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layoutData).visibility)
    }

    @Test
    fun downloadSavesIntoTheFolderOnceAndScansItForTheShare() {
        val videos = Robolectric.setupActivity(VideoActivity::class.java)
        waitFor("page 1") { count(grid(videos, R.id.listLatest)) == 11 }
        val detail = Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("position", 2)).setup().get()
        playing(detail)
        detail.findViewById<View>(R.id.btnDownload).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor("the download") { ShadowToast.getTextOfLatestToast() == "Video Download Successfully" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Position 2 must save clip03.mp4 into folder with the length of the file ApiServer serves
        // from stubs/media.
        assertEquals(File("stubs/media/clip03.mp4").length(), File(folder, "clip03.mp4").length())

        detail.findViewById<View>(R.id.btnShare).performClick()
        assertEquals("AllReady Save Into Gallery", ShadowToast.getTextOfLatestToast())
        // The share follows the media scan, which Robolectric records without answering.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(File(folder, "clip03.mp4").path))
    }

    @Test
    fun myDownloadsListsSavedVideosAndDeletesOneAfterOk() {
        folder.mkdirs()
        // Written before the screen starts, so the downloads page finds it as its only entry.
        val saved = File(folder, "clip01.mp4").apply { writeText("video") }
        val videos = Robolectric.setupActivity(VideoActivity::class.java)
        videos.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        // ViewPager builds only the pages next to the current one, so listDownloads may not exist
        // until page 2 is chosen; hence the safe calls.
        waitFor("the downloads page") { videos.findViewById<ListView>(R.id.listDownloads)?.adapter?.count == 1 }
        val list = videos.findViewById<ListView>(R.id.listDownloads)
        list.performItemClick(null, 0, 0)
        val open = shadowOf(videos).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, open.component?.className)
        assertEquals(saved.path, open.getStringExtra("url"))

        val viewer = Robolectric.buildActivity(VideoViewActivity::class.java, open).setup().get()
        assertEquals("clip01.mp4", viewer.findViewById<TextView>(R.id.txtName).text)
        viewer.findViewById<View>(R.id.fab1).performClick()
        assertEquals("video/mp4", shadowOf(viewer).nextStartedActivity.type)
        viewer.findViewById<View>(R.id.fab4).performClick()
        val share = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("video/*", share.type)
        viewer.findViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the delete") { viewer.isFinishing }
        assertFalse(saved.exists())
    }
}

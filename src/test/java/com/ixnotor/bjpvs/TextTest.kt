/*
 * Robolectric tests of the text-status screens, which share data through the static
 * AppConfig.textItemList that the list screen fills and TextDetailsActivity reads. The first test
 * follows one row into the detail pager and through its copy and share buttons. The second shares
 * to an app that is not installed, and the third starts offline and retries.
 */
package com.ixnotor.bjpvs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.status.AppConfig
import com.ixnotor.bjpvs.activity.TextActivity
import com.ixnotor.bjpvs.activity.TextDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TextTest : AppTest() {

    @Test
    fun tappedTextOpensThePagerOnItAndCopiesIt() {
        // A first screen is loaded and left, so the checks below run on a second TextActivity
        // created after a load has finished.
        val firstVisit = Robolectric.setupActivity(TextActivity::class.java)
        waitFor("the first visit") { firstVisit.findViewById<RecyclerView>(R.id.listLatest).adapter != null }
        val texts = Robolectric.setupActivity(TextActivity::class.java)
        val list = texts.findViewById<RecyclerView>(R.id.listLatest)
        waitFor("the texts") { list.adapter != null }
        assertEquals(9, list.adapter!!.itemCount)
        // Index 6 has kind 2, the page that the pager later shows without its button row; the
        // tapped index 7 lies just past it.
        assertEquals(2, AppConfig.textItemList[6].kind)
        val open = tap(texts, list, 7, R.id.textview)
        // The tapped row passes its position on as the pos extra, which the detail below turns
        // into its pager page.
        assertEquals(7, open.getIntExtra("pos", -1))

        val detail = Robolectric.buildActivity(TextDetailsActivity::class.java, open).setup().get()
        assertEquals(7, detail.findViewById<ViewPager>(R.id.pager).currentItem)
        detail.findViewById<View>(R.id.btnCopy).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Strong roots, tall trees.", clipboard.primaryClip!!.getItemAt(0).text)
        detail.findViewById<View>(R.id.btnMore).performClick()
        // The more button starts a chooser, and the share intent is the one wrapped in its
        // EXTRA_INTENT, carrying the same text as the copy.
        val share = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Strong roots, tall trees.", share.getStringExtra(Intent.EXTRA_TEXT))

        detail.findViewById<ViewPager>(R.id.pager).currentItem = 6
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layoutButton).visibility)
        detail.findViewById<ViewPager>(R.id.pager).currentItem = 5
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutButton).visibility)
    }

    @Test
    fun shareToAnAppThatIsNotInstalledSaysSo() {
        val texts = Robolectric.setupActivity(TextActivity::class.java)
        waitFor("the texts") { AppConfig.textItemList.isNotEmpty() }
        // With activity checks on, Robolectric fails to start an intent that nothing resolves, as
        // a device without the app would.
        shadowOf(app).checkActivities(true)
        // Opened with no intent, so this detail relies on the list already loaded into
        // AppConfig.textItemList.
        val detail = Robolectric.setupActivity(TextDetailsActivity::class.java)
        detail.findViewById<View>(R.id.btnWhatsapp).performClick()
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offlineShowsRetryThatLoadsAgain() {
        val online = goOffline()
        val texts = Robolectric.setupActivity(TextActivity::class.java)
        assertEquals(View.VISIBLE, texts.findViewById<View>(R.id.layoutConnection).visibility)
        online()
        retryPastAFailure(texts.findViewById(R.id.layoutConnection))
        waitFor("the texts") { texts.findViewById<RecyclerView>(R.id.listLatest).adapter?.itemCount == 9 }
    }
}

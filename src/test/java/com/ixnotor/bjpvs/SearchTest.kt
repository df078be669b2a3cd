/*
 * Exercises SearchActivity against the local API: a query filling the results grid, a tapped
 * result playing in DetailActivity, typing letter by letter, and a search while offline. results
 * looks the grid up again on each call, because its adapter changes with each answer.
 */
package com.ixnotor.bjpvs

import android.view.View
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.ixnotor.bjpvs.activity.DetailActivity
import com.ixnotor.bjpvs.activity.SearchActivity
import com.google.android.exoplayer2.ui.PlayerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SearchTest : AppTest() {
    private fun results(search: SearchActivity) = search.findViewById<RecyclerView>(R.id.listLatest)

    @Test
    fun queryFindsItsVideosAndTheTappedOnePlays() {
        val search = Robolectric.setupActivity(SearchActivity::class.java)
        search.findViewById<SearchView>(R.id.searchView).setQuery("rally", false)
        // The query rally matches two videos. tap scrolls to row 1, clicks its thumbnail, and
        // returns the intent that click started.
        waitFor("the results") { results(search).adapter?.itemCount == 2 }
        val open = tap(search, results(search), 1)
        assertEquals(DetailActivity::class.java.name, open.component?.className)

        val detail = Robolectric.buildActivity(DetailActivity::class.java, open).setup().get()
        // The player is attached after the activity starts, so the test waits for it before
        // reading the URI of the current media item.
        waitFor("the video") { detail.findViewById<PlayerView>(R.id.playerview).player != null }
        val playing = detail.findViewById<PlayerView>(R.id.playerview).player!!.currentMediaItem!!.playbackProperties!!.uri
        assertTrue(playing.toString().endsWith("/clip03.mp4"))
        assertEquals("Rally Crowd at Dawn", detail.findViewById<TextView>(R.id.category_name).text)
    }

    @Test
    fun typedLetterByLetterEachMatchShowsOnceAndNoMatchClearsTheGrid() {
        val search = Robolectric.setupActivity(SearchActivity::class.java)
        val box = search.findViewById<SearchView>(R.id.searchView)
        // Queries shorter than four letters leave the grid with no adapter. The single idle pass
        // lets pending work run before the check.
        listOf("r", "ra", "ral").forEach { box.setQuery(it, false) }
        waitFor("a moment") { true }
        assertNull(results(search).adapter)
        box.setQuery("rall", false)
        waitFor("the first answer") { results(search).adapter != null }
        val first = results(search).adapter
        box.setQuery("rally", false)
        // Each answer installs a new adapter, so a change of identity shows that the rally answer
        // has arrived.
        waitFor("the second answer") { results(search).adapter !== first }
        assertEquals(2, results(search).adapter!!.itemCount)
        // A query that matches nothing shows layoutNorecord and removes the adapter, so the
        // earlier results are gone.
        box.setQuery("zzzz", true)
        waitFor("the answer") { search.findViewById<View>(R.id.layoutNorecord).visibility == View.VISIBLE }
        assertNull(results(search).adapter)
    }

    @Test
    fun offlineShowsTheRetryView() {
        goOffline()
        val search = Robolectric.setupActivity(SearchActivity::class.java)
        // With no network, the retry view is visible right after submit, with no wait in between.
        search.findViewById<SearchView>(R.id.searchView).setQuery("rally", true)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.layoutConnection).visibility)
    }
}

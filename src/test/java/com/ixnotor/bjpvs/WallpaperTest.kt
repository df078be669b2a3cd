/*
 * Robolectric tests of the wallpaper screens: the grid loads nine entries, a tap opens
 * WallpaperDetailActivity on the same page, and its button sets the system wallpaper. A second
 * test starts with the server down and retries.
 */
package com.ixnotor.bjpvs

import android.app.WallpaperManager
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.status.AppConfig
import com.ixnotor.bjpvs.activity.WallpaperActivity
import com.ixnotor.bjpvs.activity.WallpaperDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WallpaperTest : AppTest() {

    @Test
    fun tappedWallpaperOpensThePagerOnItAndSetsItAsTheWallpaper() {
        val walls = Robolectric.setupActivity(WallpaperActivity::class.java)
        val list = walls.findViewById<RecyclerView>(R.id.listLatest)
        waitFor("the grid") { list.adapter?.itemCount == 9 }
        // Index 6 holds the type-2 tag, which the grid draws with a span of 2; the tapped index 7
        // lies past it.
        assertEquals(2, AppConfig.tagList[6].tagType)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(6))
        val open = tap(walls, list, 7)
        assertEquals(WallpaperDetailActivity::class.java.name, open.component?.className)

        val detail = Robolectric.buildActivity(WallpaperDetailActivity::class.java, open).setup().get()
        assertEquals(7, detail.findViewById<ViewPager>(R.id.pager).currentItem)
        detail.findViewById<View>(R.id.btnSetWallpaper).performClick()
        waitFor("the wallpaper") { ShadowToast.getTextOfLatestToast() == "Wallpaper Set" }
        // Robolectric's wallpaper manager shadow keeps the bitmap last set for FLAG_SYSTEM, so a
        // non-null one shows the set went through.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM))
    }

    @Test
    fun failedRequestShowsRetryThatLoadsAgain() {
        val back = serverDown()
        val walls = Robolectric.setupActivity(WallpaperActivity::class.java)
        // The failure is seen only through the retry view turning visible, and the server comes
        // back before txtRetry is clicked.
        waitFor("the retry view") { walls.findViewById<View>(R.id.layoutConnection).visibility == View.VISIBLE }
        back()
        walls.findViewById<View>(R.id.txtRetry).performClick()
        waitFor("the grid") { walls.findViewById<RecyclerView>(R.id.listLatest).adapter?.itemCount == 9 }
    }
}

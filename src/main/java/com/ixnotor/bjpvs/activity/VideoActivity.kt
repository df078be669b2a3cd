/*
 * Keeps a three-page ViewPager and a bottom navigation bar in step, and shows a title that matches
 * the visible page. A tap on the bar goes through onNavigationItemSelected to showTab, which moves
 * the pager. A swipe goes through the page change listener, which marks the bar item through
 * selectNavigationItem with the listener detached, so neither path re-triggers the other. The
 * screen order given to pagerAdapter in onCreate decides which title each page index gets.
 */
package com.ixnotor.bjpvs.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixnotor.bjpvs.R
import com.ixnotor.bjpvs.utilsfile.BottomNavTab
import androidx.appcompat.app.AppCompatActivity
import app.listadapter.ScreenPagerAdapter
import app.status.VideoStatusPrefs
import app.status.fromCode

class VideoActivity : AppCompatActivity(), View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {
    private lateinit var context: Context
    private lateinit var viewPager: ViewPager
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var pagerAdapter: ScreenPagerAdapter
    var titleView: TextView? = null
        private set
    private var menuButton: RelativeLayout? = null
    private var controller: VideoStatusPrefs? = null

    /**
     * Called from the pager path and from onCreate; afterwards this activity is attached as the
     * bar's listener even if no listener was set before.
     */
    private fun selectNavigationItem(itemId: Int) {
        // Detach the listener so that selecting the item here does not trigger it
        bottomNavigationView.setOnNavigationItemSelectedListener(null)
        bottomNavigationView.setSelectedItemId(itemId)
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
    }

    /**
     * Titles follow the index, not the tab: with the order LOGS, PROGRESS, PROFILE,
     * showTab(PROGRESS) finds index 1 and sets "Popular Status", and any index other than 0 or 1
     * gets "My Downloads".
     */
    private fun showTab(tab: BottomNavTab) {
        val targetIndex = pagerAdapter.getScreens().indexOf(tab)
        if (targetIndex != viewPager.currentItem) {
            // Once the page change listener is attached, a page change here also fires
            // onPageSelected, which sets the same titles again.
            viewPager.setCurrentItem(targetIndex)
        }

        // Update title based on tab
        when (targetIndex) {
            0 -> titleView?.text = "Latest Status"
            1 -> titleView?.text = "Popular Status"
            else -> titleView?.text = "My Downloads"
        }
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Ids that fromCode can't map return false, so the bar does not mark that item as
        // selected.
        val tab = fromCode(menuItem.itemId) ?: return false
        showTab(tab)
        supportActionBar?.setTitle(tab.titleRes)
        return true
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btnMenu) {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)

        context = this

        controller = VideoStatusPrefs.Factory.getOrCreate(this)
        controller?.loadPreferences()
        viewPager = findViewById(R.id.view_pager)
        bottomNavigationView = findViewById(R.id.bottom_navigation_view)
        pagerAdapter = ScreenPagerAdapter(supportFragmentManager)
        menuButton = findViewById(R.id.btnMenu)

        titleView = findViewById(R.id.title)
        titleView?.text = "Latest Status"
        // This order must match the when branches in showTab and onPageSelected, which give index
        // 0, index 1 and every other index fixed titles.
        pagerAdapter.setScreens(listOf(BottomNavTab.LOGS, BottomNavTab.PROGRESS, BottomNavTab.PROFILE))
        // The adapter is not attached yet and currentItem is 0, which is also the index of LOGS,
        // so this call only sets the title.
        showTab(BottomNavTab.LOGS)
        selectNavigationItem(BottomNavTab.LOGS.menuItemId)
        supportActionBar?.setTitle(BottomNavTab.LOGS.titleRes)

        bottomNavigationView.setOnNavigationItemSelectedListener(this)
        viewPager.setAdapter(pagerAdapter)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // A swipe to position 2, for example, picks PROFILE from the screen list, marks its
            // bar item without calling onNavigationItemSelected, and shows "My Downloads".
            override fun onPageSelected(position: Int) {
                val tab = pagerAdapter.getScreens()[position]
                selectNavigationItem(tab.menuItemId)
                supportActionBar?.setTitle(tab.titleRes)

                // Update title
                when (position) {
                    0 -> titleView?.text = "Latest Status"
                    1 -> titleView?.text = "Popular Status"
                    else -> titleView?.text = "My Downloads"
                }
            }
        })

        menuButton?.setOnClickListener(this)
    }

    /**
     * Ignores view and only calls onBackPressed.
     */
    fun openSearch(view: View) {
        onBackPressed()
    }
}

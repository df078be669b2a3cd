/*
 * Supplies a FragmentPagerAdapter from a list of BottomNavTab entries, with page i showing the
 * fragment of entry i.
 */
package app.listadapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ixnotor.bjpvs.utilsfile.BottomNavTab

class ScreenPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val screens = ArrayList<BottomNavTab>()
    override fun getCount(): Int {
        return screens.size
    }

    override fun getItem(i: Int): Fragment {
        return screens[i].fragment
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getScreens(): List<BottomNavTab> {
        return screens
    }

    /**
     * Replaces the list's contents in place, so a list reference obtained earlier from getScreens
     * sees the new entries, and notifyDataSetChanged then refreshes the pages.
     */
    fun setScreens(screens: List<BottomNavTab>) {
        val current = this.screens
        current.clear()
        current.addAll(screens)
        notifyDataSetChanged()
    }
}

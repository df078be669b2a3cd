package com.ixnotor.bjpvs.utilsfile

import androidx.fragment.app.Fragment
import app.latest.DownloadsFragment
import app.latest.LatestFragment
import app.latest.PopularFragment
import com.ixnotor.bjpvs.R

/**
 * The tabs of VideoActivity's bottom bar; [fragment] gives a new page each time it is read.
 */
enum class BottomNavTab(val menuItemId: Int, val titleRes: Int, private val create: () -> Fragment) {
    LOGS(R.id.tab_latest, R.string.tab_latest, ::LatestFragment),
    PROGRESS(R.id.tab_popular, R.string.tab_popular, ::PopularFragment),
    PROFILE(R.id.tab_downloads, R.string.tab_downloads, ::DownloadsFragment);

    val fragment: Fragment get() = create()
}

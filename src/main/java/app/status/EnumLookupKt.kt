/*
 * Returns the first BottomNavTab whose menuItemId equals code, or null when none does.
 */
package app.status

import com.ixnotor.bjpvs.utilsfile.BottomNavTab

fun fromCode(code: Int): BottomNavTab? =
    BottomNavTab.values().find { it.menuItemId == code }

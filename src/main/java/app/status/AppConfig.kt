/*
 * Holds app-wide state in one process-wide object: fixed names, endpoint paths, paging counters,
 * and the lists that screens fill and read. Every field lives on this single object, so a list or
 * counter changed by one caller is seen by all others, and nothing locks the ArrayLists.
 * isNetworkAvailable is the one member that queries the system.
 */
package app.status

import android.content.Context
import android.net.ConnectivityManager
import app.ads.AdAppItem

object AppConfig {
    val prefsName = "BjpVideoStatus"
    val appCode = "Bjp"
    val appTag = "55"

    var secureToken = ""
    var loadedCount = 0
    var pageIndex = 1
    var selectedIndex = 0
    val pageSize = 5

    val videoList = ArrayList<VideoItem>()
    val randomVideoList = ArrayList<VideoItem>()
    val tagList = ArrayList<VideoTag>()
    val mapList = ArrayList<HashMap<String, String>>()
    val adList = ArrayList<AdAppItem>()
    val textItemList = ArrayList<TextItem>()

    /** What DetailActivity pages over: the Latest list, or the search results opened from SearchActivity. */
    var vData: ArrayList<VideoItem>? = videoList
    /** What DetailActivity1 pages over: the Popular list. */
    val vData1 = randomVideoList

    val bannerAdId = "YOUR_BANNER_AD_UNIT_ID"
    fun nativeAdId() = "YOUR_NATIVE_AD_UNIT_ID"
    val interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    var currentCategory = ""

    val videoEndpoint = "getvideo"
    val randomVideoEndpoint = "getrandomvideo"
    val searchEndpoint = "searchvideo"
    val wallpaperEndpoint = "getwallpaper"
    val adsAppEndpoint = "getadsapp"
    val textStatusEndpoint = "gettextstatus"
    val videoOfDayEndpoint = "getvideoofday"

    /**
     * Checks Wi-Fi first, then mobile, and returns true as soon as one reports connected; a null
     * NetworkInfo for a type is skipped and the next check runs.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifiInfo != null && wifiInfo.isConnected) {
            return true
        }
        val mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (mobileInfo != null && mobileInfo.isConnected) {
            return true
        }
        // The active network fallback catches connections of any other type, such as Ethernet.
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
}

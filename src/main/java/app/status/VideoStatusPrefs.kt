/*
 * Wraps one SharedPreferences file named VIDEOSTATUS behind a lazily created singleton.
 * getOrCreate must run before any getter or saver, because it stores the context, opens the file
 * and keeps one shared editor in companion fields that every instance method reads.
 * loadPreferences copies the rate-us count, rate-us flag and first-open count into companion
 * fields. Each save writes through the shared editor and commits synchronously.
 */
package app.status

import android.content.Context
import android.content.SharedPreferences

class VideoStatusPrefs {

    companion object Factory {
        var prefs: SharedPreferences? = null
        var editor: SharedPreferences.Editor? = null
        var context: Context? = null
        var rateusCount = 0
        var firstOpenCount = 0
        var instance: VideoStatusPrefs? = null
        var registrationKey = "RegistrationStatus"
        var rateusCountKey = "RateusCount"
        var rateusFlag: Boolean? = false
        var isRateusKey = "isRateus"
        var fcmTokenKey = "fcmToken"
        var currDateKey = "currDate"
        var tokenKey = "tokan"
        var firstKey = "first"

        /**
         * Only the first call's context is kept; later calls return the existing instance and
         * ignore their argument.
         */
        fun getOrCreate(context: Context): VideoStatusPrefs {
            if (instance == null) {
                this.context = context
                prefs = this.context?.getSharedPreferences(
                    "VIDEOSTATUS",
                    Context.MODE_PRIVATE
                )
                editor = prefs?.edit()
                instance =
                    VideoStatusPrefs()
            }
            return instance!!
        }
    }

    /**
     * If getOrCreate has not run, prefs is null and the !! throws instead of returning defValue.
     */
    fun getInt(key: String, defValue: Int): Int =
        prefs?.getInt(key, defValue)!!

    fun getString(key: String, defVal: String): String =
        prefs?.getString(key, defVal)!!

    fun getBoolean(key: String, defaultVal: Boolean): Boolean =
        prefs?.getBoolean(key, defaultVal)!!

    fun loadPreferences() {
        getBoolean(registrationKey, false)
        rateusCount = getInt(rateusCountKey, 0)
        rateusFlag = getBoolean(isRateusKey, false)
        getString(fcmTokenKey, "")
        firstOpenCount = getInt(firstKey, 0)
    }

    fun saveInt(key: String, intValue: Int) {
        editor?.putInt(key, intValue)
        editor?.commit()
    }

    fun saveBoolean(key: String, value: Boolean?) {
        // A null value throws here before anything is stored.
        editor?.putBoolean(key, value!!)
        editor?.commit()
    }

    fun saveString(key: String, value: String) {
        editor?.putString(key, value)
        editor?.commit()
    }

}

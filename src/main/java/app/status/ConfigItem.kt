/*
 * Mutable holder for a state flag, title and url, each set directly.
 */
package app.status

class ConfigItem {
    var state = 1
    var title: String? = null
    var url: String? = null

    fun setSubtitle(result: String?) {
    }

    fun setColor(s: String?) {
    }

    fun setIcon(s: String?) {
    }

}

/*
 * Mutable record for one video's url, name, author, date, description, thumbnail and type.
 */
package app.status

class VideoItem {
    var type = 1
    var url: String? = null
    var name: String? = null
    var author: String? = null
    var date: String? = null
    var description: String? = null
    var thumbnail: String? = null
}

/*
 * Mutable record pairing a tag name with a type that defaults to 1.
 */
package app.status

class VideoTag {
    var tagType = 1
    var tagName: String? = null
}

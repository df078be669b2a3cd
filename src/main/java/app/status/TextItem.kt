/*
 * Mutable record pairing a text string with a kind that defaults to 1.
 */
package app.status

class TextItem {
    var kind = 1
    var text: String? = null
}

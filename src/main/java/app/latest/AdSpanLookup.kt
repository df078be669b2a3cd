package app.latest

import androidx.recyclerview.widget.GridLayoutManager

// Every seventh cell is an ad slot spanning the full row
class AdSpanLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        // Positions 6, 13 and 20 give (position + 1) % 7 == 0, taking both spans.
        return if ((position + 1) % 7 == 0) 2 else 1
    }
}

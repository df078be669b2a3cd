package app.listadapter

import app.status.VideoItem
import com.ixnotor.bjpvs.activity.SearchActivity

/**
 * Search results grid: the rows of VideoAdapter (type 2 entries become native ad rows), and a tap
 * on a video's thumbnail goes to SearchActivity.onItemClick.
 */
class SearchAdapter(private val activity: SearchActivity, items: ArrayList<VideoItem>) :
    VideoAdapter(activity, items) {

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (getItemViewType(position) != 2) {
            holder.image.setOnClickListener { activity.onItemClick(position) }
        }
    }
}

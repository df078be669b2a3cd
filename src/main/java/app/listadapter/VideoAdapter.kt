package app.listadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.status.VideoItem
import com.bumptech.glide.Glide
import com.ixnotor.bjpvs.R

/**
 * The home screen's row of videos of the day: each video's thumbnail and name.
 */
class VideoAdapter(private val context: Context, private val items: ArrayList<VideoItem>) :
    RecyclerView.Adapter<VideoAdapter.VideoHolder>() {

    inner class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleLabel: TextView = view.findViewById(R.id.lblTitle)
        val image: ImageView = view.findViewById(R.id.image)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder =
        VideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_latest, parent, false))

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        holder.titleLabel.text = items[position].name
        Glide.with(context).load(items[position].thumbnail).into(holder.image)
    }
}

/*
 * Shows a list of apps in a RecyclerView, where each row is built from a string map with icon,
 * name and store_link keys. onCreateViewHolder inflates a row, and the new holder attaches its
 * click listener once. onBindViewHolder then fills the icon and name for each position. A tap
 * opens the app's store page for that row's store_link through an ACTION_VIEW intent.
 */
package app.listadapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixnotor.bjpvs.R

class AppListAdapter(ctx: Context, appList: ArrayList<HashMap<String, String>>) : RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {
    private val context: Context
    var apps: ArrayList<HashMap<String, String>> = ArrayList()
        private set
    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        // A map without an "icon" or "name" key yields null here, because HashMap.get returns null
        // for absent keys.
        Glide.with(context).load(apps[position]["icon"]).into(holder.image)
        holder.nameLabel.text = apps[position]["name"]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val mView: View = LayoutInflater.from(parent.context).inflate(R.layout.row_ads, parent, false)
        return AppViewHolder(mView)
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        val nameLabel: TextView

        private fun openStore(holder: AppViewHolder, view: View) {
            // The store link is read when the click happens, using the holder's current position
            // rather than the position at bind time. Without an app store nothing opens.
            try {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apps[holder.position]["store_link"]))
                )
            } catch (ex: ActivityNotFoundException) {
            }
        }

        init {
            image = itemView.findViewById<View>(R.id.image) as ImageView
            nameLabel = itemView.findViewById<View>(R.id.lblName) as TextView
            // The listener is set once per holder, not on each bind, so a recycled row keeps it
            // and relies on the holder's position at click time to find its item.
            itemView.setOnClickListener { view -> openStore(this, view) }
        }
    }

    init {
        context = ctx
        // The caller's list is kept by reference, not copied, so the caller's later changes affect
        // the count and the binding directly.
        apps=appList
    }
}

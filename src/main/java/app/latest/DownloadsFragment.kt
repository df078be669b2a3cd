/*
 * Lists the files in the app's download folder on external storage and opens a tapped one in
 * VideoViewActivity for playback. onCreateView only inflates the layout and keeps the ListView.
 * onResume rebuilds the adapter and the click listener each time, so the rows and the handler both
 * use the same name-sorted file list.
 */
package app.latest

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.status.AppConfig
import com.ixnotor.bjpvs.R
import com.ixnotor.bjpvs.activity.VideoViewActivity
import java.io.File

/**
 * My Downloads: the videos saved into Download/<prefsName>/; a tap plays one in VideoViewActivity.
 */
class DownloadsFragment : Fragment() {
    private var listView: ListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_downloads, container, false)
        listView = view.findViewById(R.id.listDownloads)
        return view
    }

    // Read again on each resume, so a video deleted in VideoViewActivity leaves the list.
    override fun onResume() {
        super.onResume()
        // The folder path is the external storage root, then Download, then AppConfig.prefsName.
        // If the folder is missing, listFiles returns null, and orEmpty turns that into an empty
        // list instead of a crash.
        val folder = File(Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.prefsName)
        val files = folder.listFiles()?.filter { it.isFile }?.sortedBy { it.name }.orEmpty()
        listView?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, files.map { it.name })
        listView?.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(context, VideoViewActivity::class.java)
            // position indexes files, the list built in this same onResume call, so each row and
            // its file stay in step. The full path goes in the url extra and the bare file name in
            // the name extra.
            intent.putExtra("url", files[position].path)
            intent.putExtra("name", files[position].name)
            startActivity(intent)
        }
    }
}

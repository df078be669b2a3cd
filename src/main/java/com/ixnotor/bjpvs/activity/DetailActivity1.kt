/*
 * Shows AppConfig.vData1 as a vertically snapping list and plays only the item on the current
 * page, using one ExoPlayer at a time. A scroll that lands on a new page releases the previous
 * player and calls showItem, which builds a fresh player for that item or shows the ad layout for
 * type-2 items. Share and download buttons pause playback, check storage permission and call
 * downloadAndShare. That method reuses a file already in Download/<prefsName>, or fetches it with
 * PRDownloader behind a progress dialog. scanAndShare then registers the file with the media
 * scanner and sends it to the target chosen by the tag string.
 */
package com.ixnotor.bjpvs.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.listadapter.WatchAdapter
import app.status.AppConfig
import app.status.VideoItem
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.ixnotor.bjpvs.R
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Vertical one-page-per-item feed over AppConfig.vData1 that plays one video at a time and
 * downloads items for saving or sharing.
 */
class DetailActivity1 : AppCompatActivity(), Player.EventListener {
    private var recyclerView: RecyclerView? = null
    private var adapter: WatchAdapter? = null
    /**
     * The player most recently started by showItem; releasePlayer and the onPause, onStop and
     * onDestroy callbacks act on this reference.
     */
    private var lastPlayer: SimpleExoPlayer? = null
    private var progressBar: ProgressBar? = null
    private var downloadingText: TextView? = null
    /**
     * Rebuilt on every non-ad showItem call, then copied into lastPlayer once it is set up.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Starts at -1, so the first onScrolled call, which computes an index of zero or more, always
     * differs from it and shows an item.
     */
    private var currentIndex = -1
    /**
     * Incremented each time showItem starts a video player.
     */
    private var playCount = 0
    /**
     * Advanced on each ad page and wrapped to 0; with three ads it takes 1, 2, 3, then 0.
     */
    private var adIndex = 0
    /**
     * Holds this activity. The click handlers cast getAppContext() back to DetailActivity1, so it
     * must be set in onCreate before any tap.
     */
    private var context: Context? = null
    /**
     * The three dialog fields below are set together by showDownloadDialog and read by the
     * progress and dismiss methods.
     */
    private var downloadDialog: Dialog? = null
    private var dialogProgress: ProgressBar? = null
    private var countDownText: TextView? = null
    fun getCurrentIndex(): Int {
        return currentIndex
    }

    fun setCurrentIndex(currentIndex: Int) {
        this.currentIndex = currentIndex
    }

    override fun onPositionDiscontinuity(p0: Int) {
    }

    /**
     * Toggles the spinner while the current player buffers; other states such as idle leave its
     * visibility unchanged.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            // buffering
            Player.STATE_BUFFERING -> {
                progressBar!!.visibility = View.VISIBLE
            }
            // ready
            Player.STATE_READY -> {
                progressBar!!.visibility = View.GONE
            }
        }
    }

    override fun onLoadingChanged(p0: Boolean) {
    }

    override fun onRepeatModeChanged(p0: Int) {
    }

    override fun onSeekProcessed() {
    }

    override fun onShuffleModeEnabledChanged(p0: Boolean) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        context = this
        // Page to open on, 0 when the extra is absent; it is applied by scrollToPosition at the
        // end of onCreate.
        val position = intent.getIntExtra("position", 0)
        progressBar = findViewById(R.id.p_bar)
        recyclerView = findViewById(R.id.recylerview)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(false)
        // Snapping makes each fling stop on exactly one full-height item, which the scroll
        // listener's offset-to-index division depends on.
        PagerSnapHelper().attachToRecyclerView(recyclerView)

        // Every button follows the same steps and differs only in the tag string. If permission is
        // not yet granted, a request is launched and the tap is dropped, so the user must tap
        // again after granting.
        adapter = WatchAdapter(this, AppConfig.vData1, object : WatchAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, item: VideoItem?, v: View?) {
                when (v?.id) {

                    R.id.btnShare -> {
                        // Calling onPause here pauses lastPlayer so the video stops before the
                        // dialog or share screen appears.
                        onPause()
                        if (checkStoragePermission(getAppContext() as DetailActivity1)) {
                            if (item != null) {
                                // item.date is used as the download URL; an item with a null name
                                // does nothing.
                                item.name?.let { downloadAndShare(item.date, it, "shareToAll") }
                            }
                        }
                    }

                    R.id.btnDownload -> {
                        onPause()
                        if (checkStoragePermission(getAppContext() as DetailActivity1)) {
                            if (item != null) {
                                item.name?.let { downloadAndShare(item.date, it, "save") }
                            }
                        }
                    }

                    R.id.btnWhatsapp -> {
                        onPause()
                        if (checkStoragePermission(getAppContext() as DetailActivity1)) {
                            if (item != null) {
                                item.name?.let { downloadAndShare(item.date, it, "ShareWhatsapp") }
                            }
                        }
                    }

                    R.id.btnInsta -> {
                        onPause()
                        if (checkStoragePermission(getAppContext() as DetailActivity1)) {
                            if (item != null) {
                                item.name?.let { downloadAndShare(item.date, it, "ShareInsta") }
                            }
                        }
                    }
                    R.id.btnFacebook -> {
                        onPause()
                        if (checkStoragePermission(getAppContext() as DetailActivity1)) {
                            if (item != null) {
                                item.name?.let { downloadAndShare(item.date, it, "ShareFB") }
                            }
                        }
                    }


                }
            }
        }).apply {
            // Stable ids let RecyclerView keep item views matched across data changes instead of
            // rebinding by position alone.
            setHasStableIds(true)
        }
        recyclerView!!.adapter = adapter

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // Pixel offset divided by page height gives the page, e.g. offset 2400 with height
                // 800 gives 2; mid-scroll offsets round down, so the index changes only after a
                // full page has passed.
                val newIndex =
                    recyclerView.computeVerticalScrollOffset() / recyclerView.height
                if (newIndex != getCurrentIndex()) {
                    setCurrentIndex(newIndex)
                    // Releasing first keeps at most one player decoding at a time.
                    releasePlayer()
                    showItem(getCurrentIndex())
                }
            }

        })

        // Playback is started only through the scroll listener; onCreate itself never calls
        // showItem.
        recyclerView!!.scrollToPosition(position)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only lastPlayer is released; players replaced earlier were already released by
        // releasePlayer during scrolling.
        lastPlayer?.release()
    }

    override fun onPause() {
        super.onPause()
        // Pausing without releasing lets playback continue from the same position if the player is
        // resumed.
        lastPlayer?.setPlayWhenReady(false)

    }

    override fun onStop() {
        super.onStop()
        lastPlayer?.setPlayWhenReady(false)
    }

    /**
     * Leaves this screen through the normal back handling.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }

    @SuppressLint("WrongConstant")
    fun showItem(index: Int) {
        // vData1 must be non-null and index must lie inside it, or the list access throws.
        val list = AppConfig.vData1
        val advList = AppConfig.adList
        val item = list!![index]
        // Type 2 marks an ad page: the layouts are swapped and no player is created for it.
        if (item.type == 2) {

            val layoutAdv = findViewById<RelativeLayout>(R.id.layoutAdv)
            val layoutData = findViewById<RelativeLayout>(R.id.layoutData)
            layoutAdv.visibility = View.VISIBLE
            layoutData.visibility = View.GONE

            if (adIndex < advList.size) {
                adIndex++
            } else {
                adIndex = 0
            }

        } else {
            val layoutAdv = findViewById<RelativeLayout>(R.id.layoutAdv)
            val layoutData = findViewById<RelativeLayout>(R.id.layoutData)
            layoutAdv.visibility = View.GONE
            layoutData.visibility = View.VISIBLE
            // A new player is built for every video page rather than reusing one, with default
            // track selection.
            player = SimpleExoPlayer.Builder(context!!).setTrackSelector(DefaultTrackSelector()).build()
            if (player != null) {
                val userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(context!!, "Mojgari")
                val dataSourceFactory = DefaultDataSourceFactory(
                    context!!,
                    userAgent
                )

                // A progressive source plays a single media file fetched directly from the item
                // URL, without adaptive streaming.
                player?.prepare(
                    com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                        Uri.parse(item.date)
                    )
                )
            }
            // Repeat-all on a one-item source loops the current video until the page changes.
            player?.setRepeatMode(Player.REPEAT_MODE_ALL)
            player?.addListener(this)

            val playerView = findViewById<PlayerView>(R.id.playerview)
            playerView.player = player
            // Fit mode in both the view and the player keeps the whole frame visible, letterboxing
            // when the aspect ratios differ.
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            player?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            val name = findViewById<TextView>(R.id.category_name)
            // Cleared first so an item with a null name does not keep the previous item's title.
            name.text = ""
            item.name?.let {
                name.text = it.trim()
            }
            // Playback begins as soon as the source is ready; until then the listener shows the
            // buffering spinner.
            player?.setPlayWhenReady(true)

            // Stored so the next scroll or a lifecycle callback can pause or release this player.
            lastPlayer = player
            playCount++
        }
    }

    @SuppressLint("WrongConstant")
    fun downloadAndShare(url: String?, title: String, tag: String) {
        // the file name is what follows the first 54 characters of the URL
        val filePath = url!!.substring(54)
        // Names that resolve outside the app's download folder, such as ones containing "../", are
        // refused before any file access.
        if (!isInsideDownloadFolder(filePath)) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
            return
        }
        val file = File(
            Environment.getExternalStorageDirectory().path
                    + "/Download/" + AppConfig.prefsName + "/" + filePath
        )
        // A file already on disk is shared as it is, with no new download.
        if (file.exists()) {
            Toast.makeText(this, "AllReady Save Into Gallery", Toast.LENGTH_SHORT).show()
            scanAndShare(filePath, title, tag)
        } else {
            // Neither an outside touch nor back closes the dialog; only the completion or error
            // callbacks dismiss it.
            showDownloadDialog(this, false, false)
            // The downloader is initialised again on every download, with 30-second read and
            // connect timeouts.
            com.downloader.PRDownloader.initialize(applicationContext, com.downloader.PRDownloaderConfig.newBuilder().setReadTimeout(30000).setConnectTimeout(30000).build())
            // The file is written to the same folder and name that the exists() check and
            // scanAndShare use.
            com.downloader.PRDownloader.download(
                url,
                Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.prefsName + "/",
                filePath
            ).build()
                .setOnStartOrResumeListener(StartListener())
                .setOnPauseListener(PauseListener())
                .setOnCancelListener(CancelListener())
                .setOnProgressListener(object : com.downloader.OnProgressListener {
                    override fun onProgress(progress: com.downloader.Progress) {
                        getDownloadingText()!!.text = "Downloading..."
                        // Percent of bytes received, e.g. 3,000,000 of 12,000,000 bytes gives 25.
                        updateDownloadProgress((progress.currentBytes * 100 / progress.totalBytes).toInt())
                    }
                })
                .start(object : com.downloader.OnDownloadListener {
                    // The dialog is closed before scanning, so the share screen is not hidden
                    // behind it.
                    override fun onDownloadComplete() {
                        dismissDownloadDialog()
                        Toast.makeText(getAppContext(), "Video Download Successfully", Toast.LENGTH_SHORT).show()
                        scanAndShare(filePath, title, tag)
                    }

                    override fun onError(error: com.downloader.Error) {
                        // The partial file is removed so a later tap does not find it through
                        // file.exists() and skip the download.
                        deleteVideoFile(filePath)
                        Toast.makeText(getAppContext(), "Error", Toast.LENGTH_SHORT).show()
                        dismissDownloadDialog()
                    }
                })


        }
    }

    /**
     * Returns the activity stored in onCreate; null before then.
     */
    fun getAppContext(): Context? {
        return context
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Requiring the trailing
     * separator rejects the folder itself and look-alike siblings: base /sdcard/Download/P does
     * not contain /sdcard/Download/PX/a.
     */
    private fun isInsideDownloadFolder(fileName: String): Boolean {
        val base = File(
            Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.prefsName + "/"
        ).canonicalFile
        val target = File(base, fileName).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

    @SuppressLint("WrongConstant")
    fun scanAndShare(fileName: String?, title: String, tag: String) {
        // The scan callback runs off the main thread, so the intent and Toast work is posted back
        // with runOnUiThread. uri is the media content URI for the file, or null if scanning
        // failed.
        MediaScannerConnection.scanFile(
            this@DetailActivity1, arrayOf(
                Environment.getExternalStorageDirectory().path
                        + "/Download/" + AppConfig.prefsName + "/" + fileName
            ), null
        ) { path, uri -> runOnUiThread {
            Log.i("ExternalStorage", "Scanned $path:")
            Log.i("ExternalStorage", "-> uri=$uri")
            // tag is compared ignoring case; "save" and any unmatched value only scan the file.
            if (tag.equals("shareToAll", ignoreCase = true)) {
                // A chooser lets the user pick any app that accepts a video, with the store link
                // as text.
                val share = Intent(Intent.ACTION_SEND)
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.example.videostatus"
                )
                share.putExtra(Intent.EXTRA_STREAM, uri)
                share.type = "video/*"
                startActivity(Intent.createChooser(share, "Share helo Video File"))
            } else if (tag.equals(
                    "ShareWhatsapp",
                    ignoreCase = true
                )
            ) {


                // The intent is tied to one package; if that package is not installed,
                // startActivity throws ActivityNotFoundException and a Toast is shown instead.
                val waIntent = Intent()
                waIntent.action = Intent.ACTION_SEND
                waIntent.setPackage("com.whatsapp")
                waIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                waIntent.putExtra(Intent.EXTRA_STREAM, uri)
                waIntent.type = "video/*"
                waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(waIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        context,
                        "WhatsApp have not been installed.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else if (tag.equals("ShareInsta", ignoreCase = true)) {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "video/*"
                share.putExtra(Intent.EXTRA_TEXT, shareText)
                share.putExtra(Intent.EXTRA_STREAM, uri)
                share.setPackage("com.instagram.android")
                // A second, story-specific intent is offered as an extra chooser entry alongside
                // the plain send intent.
                val instagramIntent = Intent("com.instagram.share.ADD_TO_STORY")
                instagramIntent.setDataAndType(uri, "video/mp4")
                instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                instagramIntent.setPackage("com.instagram.android")
                // Read access is granted to the package directly because the flag on an
                // EXTRA_INITIAL_INTENTS entry may not carry the grant through the chooser.
                grantUriPermission(
                    "com.instagram.android",
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                val newChooser = Intent.createChooser(share, "Share Video")
                newChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(instagramIntent))
                try {
                    startActivity(newChooser)
                } catch (ex: Exception) {
                    Toast.makeText(
                        context,
                        "Instagram App is not installed",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else if (tag.equals("ShareFB", ignoreCase = true)) {
                //share video to facebook
                val videoFileUri = uri
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoFileUri)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                shareIntent.type = "video/*"
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                //store all the list of activities which can perform your implicit intent
                val resInfoList: List<ResolveInfo> = packageManager.queryIntentActivities(shareIntent, 0)

                //now scan all the activity to find facebook application
                for (info in resInfoList) {
                    // The first activity whose package name contains this string is used; if none
                    // match, nothing is started and no message is shown.
                    if (info.activityInfo.packageName.lowercase()
                            .contains("com.facebook.katana")
                    ) {

                        //if you found facebook just execute it like this
                        shareIntent.setPackage(info.activityInfo.packageName)
                        try {
                            startActivity(shareIntent)
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                context,
                                "Facebook have not been installed.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        // Stops after the first match so only one activity is launched.
                        break
                    }
                }
            } else if (tag.equals("save", ignoreCase = true)) {
                //for save only
            }
        } }
    }


    @SuppressLint("WrongConstant")
    fun deleteVideoFile(fileName: String) {
        // The same folder check as downloadAndShare guards deletion, so a crafted name cannot
        // remove files elsewhere.
        if (!isInsideDownloadFolder(fileName)) {
            return
        }
        val file = File(
            Environment.getExternalStorageDirectory().path +
                    "/Download/" + AppConfig.prefsName + "/" + fileName
        )
        // A missing file is ignored, since a download can fail before anything is written.
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Removing the listener first stops state callbacks from this player from toggling the shared
     * progressBar.
     */
    fun releasePlayer() {
        if (lastPlayer != null) {
            lastPlayer!!.removeListener(this)

            lastPlayer!!.release()
        }
    }


    /**
     * Empty listeners that the download builder is given; they take no action.
     */
    class StartListener : com.downloader.OnStartOrResumeListener {
        override fun onStartOrResume() {
        }
    }

    class PauseListener : com.downloader.OnPauseListener {
        override fun onPause() {
        }
    }

    class CancelListener : com.downloader.OnCancelListener {
        override fun onCancel() {}
    }

    /**
     * Width is a fixed 900 pixels; the two flags only ever switch cancelling off, and true leaves
     * the dialog defaults.
     */
    fun showDownloadDialog(context: Context?, isOutSide: Boolean, isCancelable: Boolean) {
        downloadDialog = Dialog(context!!)
        downloadDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        downloadDialog!!.setContentView(R.layout.download_dialog)
        downloadDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The fixed width is set on the window after setContentView and before show.
        downloadDialog!!.window!!.setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogProgress = downloadDialog!!.findViewById<View>(R.id.progressCountDown) as ProgressBar
        countDownText =
            downloadDialog!!.findViewById<View>(R.id.tvCountDownDisplay) as TextView
        downloadingText =
            downloadDialog!!.findViewById<View>(R.id.tvDownloading) as TextView
        if (!isOutSide) {
            downloadDialog!!.setCanceledOnTouchOutside(false);
        }

        if (!isCancelable) {
            downloadDialog!!.setCancelable(false);
        }


        downloadDialog!!.show()

    }

    fun getDownloadingText(): TextView? {
        return downloadingText
    }

    /**
     * Skipped until showDownloadDialog has created the views; otherwise it updates both the bar
     * and the percent label.
     */
    fun updateDownloadProgress(progress: Int) {
        if (dialogProgress != null) {
            dialogProgress!!.progress = progress
            countDownText!!.text = "$progress%"
        }
    }

    /**
     * cancel() also dismisses the dialog; a later download builds a new one.
     */
    fun dismissDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog!!.cancel()
        }
    }


    companion object {
        /**
         * Built once when the class is initialised, from AppConfig.appTag at that moment.
         */
        var shareText = "Hi there, I'm using " + AppConfig.appTag + " Video Status - Short Music Video App. \n click to get it now :- \n \n Created By: https://play.google.com/store/apps/details?id=com.example.videostatus"

        /**
         * Before Android M the permission is granted at install, so this returns true. From M
         * onward, a missing grant starts a request with code 1 and returns false at once; the
         * user's answer arrives later, outside this call.
         */
        fun checkStoragePermission(activity: Activity): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
                val grant = activity.checkSelfPermission(permission)
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    val permission_list = arrayOfNulls<String>(1)
                    permission_list[0] = permission
                    activity.requestPermissions(permission_list, 1)
                    return false
                }
            }
            return true
        }
    }
}

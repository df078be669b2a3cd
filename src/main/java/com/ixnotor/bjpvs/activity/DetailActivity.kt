/*
 * Shows a vertical, one-item-per-page feed of videos from AppConfig.vData, plays the item in view
 * with ExoPlayer, and downloads and shares items on button taps. A scroll listener turns the
 * scroll offset into an item index, releases the previous player and calls showItem, which either
 * shows the ad layout or builds a new looping player. Button taps pause playback, check storage
 * permission and call downloadVideo. That method downloads with PRDownloader into
 * Download/<prefsName>/, or reuses a file already there, then calls scanAndShare. The media scan
 * result then goes to shareScannedFile, which builds a send intent chosen by the tag string.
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
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.ixnotor.bjpvs.R
import app.listadapter.WatchAdapter
import app.status.AppConfig
import app.status.VideoItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import java.io.File
import java.util.Locale

class DetailActivity : AppCompatActivity(), Player.EventListener {

    companion object {

        /**
         * Text attached as EXTRA_TEXT by the WhatsApp, Instagram and Facebook share branches; the
         * plain share-to-all branch sends its own text instead.
         */
        private var shareMessage =
            "Hi there, I'm using " + AppConfig.appTag + " Video Status - Short Music Video App. \n click to get it now :- \n \n Created By: https://play.google.com/store/apps/details?id=com.example.videoapp"

        /**
         * Runtime permission only exists from API 23, so older devices always return true here.
         */
        fun hasStoragePermission(activity: Activity): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The request is asynchronous with request code 1; returning false at once
                    // means the download that asked for it does not start during this tap.
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1
                    )
                    return false
                } else {
                    return true
                }
            } else {
                return true
            }
        }

        /**
         * The url parameter carries the share tag from onItemClick, not a web address, and is
         * matched case-insensitively. The uri is the content URI produced by the media scan, so
         * the receiving app reads the media store entry rather than a raw file path.
         */
        private fun shareScannedFile(url: String, activity: DetailActivity,
                                     path: String?, uri: Uri?) {
            Log.i("ExternalStorage", "Scanned $path:")
            Log.i("ExternalStorage", "-> uri=$uri")
            // A plain ACTION_SEND wrapped in a chooser, so the user picks any app that accepts
            // video.
            if (url.equals("shareToAll", ignoreCase = true)) {
                val sendIntent: Intent = Intent()
                sendIntent.setAction(Intent.ACTION_SEND)
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.example.videoapp"
                )
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                sendIntent.setType("video/*")
                activity.startActivity(Intent.createChooser(sendIntent, "Share helo Video File"))
            } else if (url.equals("ShareWhatsapp",
                    ignoreCase = true)) {
                val intent=Intent()
                intent.setAction(Intent.ACTION_SEND)
                // Pinning the package makes startActivity throw ActivityNotFoundException when
                // that app is absent, which the catch turns into a toast.
                intent.setPackage("com.whatsapp")
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.setType("video/*")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    activity.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(activity.context, "WhatsApp have not been installed.",
                        Toast.LENGTH_LONG).show()
                }
            } else if (url.equals("ShareInsta", ignoreCase = true)) {
                val share=Intent(Intent.ACTION_SEND)
                share.setType("video/*")
                share.putExtra(Intent.EXTRA_TEXT, shareMessage)
                share.putExtra(Intent.EXTRA_STREAM, uri)
                share.setPackage("com.instagram.android")
                // A second intent for the story action is offered beside the plain share through
                // EXTRA_INITIAL_INTENTS, so the chooser lists both.
                val intentStory=Intent("com.instagram.share.ADD_TO_STORY")
                intentStory.setDataAndType(uri, "video/mp4")
                intentStory.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intentStory.setPackage("com.instagram.android")
                // Read access to the content URI is granted to the package directly, on top of the
                // intent flag, so it can open the file whichever intent the user picks.
                activity.grantUriPermission("com.instagram.android",
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val chooser=Intent.createChooser(share, "Share Video")
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(intentStory))
                try {
                    activity.startActivity(chooser)
                } catch (e: Exception) {
                    Toast.makeText(activity.context, "Instagram App is not installed",
                        Toast.LENGTH_LONG).show()
                }
            } else if (url.equals("ShareFB", ignoreCase = true)) {
                val intent=Intent()
                intent.setAction(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                intent.setType("video/*")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Finds the installed activities that accept this send intent and pins the intent
                // to the first one whose package name starts with the prefix. If no package
                // matches, the loop ends without starting anything or showing a message.
                for (info in activity.getPackageManager().queryIntentActivities(intent, 0)) {
                    if (info.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith("com.facebook.katana")) {
                        intent.setPackage(info.activityInfo.packageName)
                        try {
                            activity.startActivity(intent)
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(activity.context, "Facebook have not been installed.",
                                Toast.LENGTH_LONG).show()
                        }
                        break
                    }
                }
            } else {
                // Any other tag, including "save", returns without sharing; for those the download
                // and media scan are the whole result.
                if (!url.equals("save", ignoreCase = true)) {
                    return
                } else {
                    return
                }
            }
        }
    }

    private var recyclerView: RecyclerView? = null
    private var adapter: WatchAdapter? = null
    /**
     * The player that lifecycle callbacks and releasePlayer act on; showItem points it at the
     * newest player it builds.
     */
    private var activePlayer: SimpleExoPlayer? = null
    private var player: SimpleExoPlayer? = null
    private var playCount: Int = 0
    /**
     * Cycles through 0..adList.size inclusive on each ad slot shown; with 3 ads it goes 0, 1, 2,
     * 3, then back to 0.
     */
    private var advPosition: Int = 0
    /**
     * Set to this in onCreate and read by the companion's share code for toasts, so it is non-null
     * only after onCreate.
     */
    var context: Context? = null
        private set

    private var downloadDialog: Dialog? = null
    private var downloadProgressBar: ProgressBar? = null
    private var countDownText: TextView? = null

    var downloadingText: TextView? = null
        private set

    /**
     * Starts at -1 so the first scroll callback always differs from it and triggers showItem for
     * the first visible item.
     */
    var currentIndex: Int = -1

    /**
     * Called from the scroll listener after releasePlayer, so each index change builds a fresh
     * player instead of reusing the previous one.
     */
    @SuppressLint("WrongConstant")
    fun showItem(position: Int) {
        // position must be a valid index into AppConfig.vData, and vData must be non-null, or this
        // throws.
        val model=AppConfig.vData!![position]
        // type 2 marks an advertisement slot
        if (model.type == 2) {
            val layoutAdv = findViewById<View>(R.id.layoutAdv) as RelativeLayout
            val layoutData = findViewById<View>(R.id.layoutData) as RelativeLayout
            layoutAdv.setVisibility(View.VISIBLE)
            layoutData.setVisibility(View.GONE)
            if (advPosition < AppConfig.adList.size) {
                advPosition++
            } else {
                advPosition = 0
            }
        } else {
            val layoutAdv = findViewById<View>(R.id.layoutAdv) as RelativeLayout
            val layoutData = findViewById<View>(R.id.layoutData) as RelativeLayout
            layoutAdv.setVisibility(View.GONE)
            layoutData.setVisibility(View.VISIBLE)
            val trackSelector = DefaultTrackSelector()
            // A new player per item; the caller must release the old one first or both keep
            // decoding.
            player = SimpleExoPlayer.Builder(context!!).setTrackSelector(trackSelector).build()
            if (player != null) {
                val userAgent: String=com.google.android.exoplayer2.util.Util.getUserAgent(context!!, "Mojgari")
                //this is a data source factory from ExoPlayer. We can provide it our context and user agent and it will create our default data source for us
                val dataSourceFactory=DefaultDataSourceFactory(context!!, userAgent)
                // The item's date field is parsed as the media URI, and a progressive source suits
                // a single file served over HTTP.
                val source =
                    com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(model.date))
                player!!.prepare(source)
            }
            // Loops the clip until the user scrolls away or the activity pauses.
            player?.setRepeatMode(Player.REPEAT_MODE_ALL)
            player?.addListener(this)

            val playerView = findViewById<View>(R.id.playerview) as PlayerView
            playerView.player = player
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            player?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)

            val textView = findViewById<View>(R.id.category_name) as TextView
            textView.text = ""
            textView.text = model.name?.trim()
            player?.setPlayWhenReady(true)
            // Handing the player over here is what lets onPause, onStop, onDestroy and the next
            // scroll stop it.
            activePlayer = player
            playCount++
        }
    }

    /**
     * No-op callbacks that fill the downloader's listener slots; progress and completion are
     * handled inline in downloadVideo.
     */
    class PauseListener : com.downloader.OnPauseListener {
        override fun onPause() {
            // nothing to do on pause
        }
    }

    class StartListener : com.downloader.OnStartOrResumeListener {
        override fun onStartOrResume() {
            // nothing to do on start
        }
    }

    class CancelListener : com.downloader.OnCancelListener {
        override fun onCancel() {}

    }

    /**
     * Each call builds a new dialog and reassigns the progress views that updateProgress and the
     * progress listener write to. The flags only tighten the Dialog defaults, so passing true
     * leaves them as they are.
     */
    fun showDownloadDialog(context: Context?, canceledOnTouchOutside: Boolean, cancelable: Boolean) {
        downloadDialog = Dialog(context!!)
        downloadDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        downloadDialog?.setContentView(R.layout.download_dialog)
        downloadDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A fixed width in pixels, with height following the content.
        val width = 900
        val height = WindowManager.LayoutParams.WRAP_CONTENT
        downloadDialog!!.window!!.setLayout(width, height)
        downloadProgressBar =
            downloadDialog!!.findViewById<View>(R.id.progressCountDown) as ProgressBar
        countDownText = downloadDialog!!.findViewById<View>(R.id.tvCountDownDisplay) as TextView
        downloadingText = downloadDialog!!.findViewById<View>(R.id.tvDownloading) as TextView

        if(!canceledOnTouchOutside)downloadDialog!!.setCanceledOnTouchOutside(false)
        if(!cancelable) downloadDialog!!.setCancelable(false)
        downloadDialog!!.show()
    }

    /**
     * Fills the bar and its label; countDownText is set in the same showDownloadDialog call as the
     * bar, so checking only the bar covers both. For example 45 gives "45%".
     */
    fun updateProgress(process: Int) {
        if (downloadProgressBar != null) {
            downloadProgressBar!!.setProgress(process)
            countDownText!!.text = "$process%"
        }
    }
    fun dismissDialog()
    {
        // cancel runs any cancel listener and then dismisses; a null dialog is skipped.
        downloadDialog?.cancel()
    }
    private var progressBar: ProgressBar? = null
    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        context = this
        // Starting item index from the launching intent, or 0 if it is absent.
        val position = getIntent().getIntExtra("position", 0)
        progressBar = findViewById<View>(R.id.p_bar) as ProgressBar
        recyclerView = findViewById<View>(R.id.recylerview) as RecyclerView
        val layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(false)
        // Snapping makes each fling settle on exactly one full-height item, which the index math
        // in onScrolled relies on.
        val snapHelper=PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)

        val activity = context as DetailActivity
        val list = AppConfig.vData

        // Every button follows the same steps: pause playback, check storage permission, then
        // download with a tag that picks the share target. A null item or null name does nothing.
        val listener = object : WatchAdapter.OnItemClickListener {
            override fun onItemClick(index: Int, item: VideoItem?, v: View?) {
                when (v?.id)
                {
                    R.id.btnDownload-> {
                        this@DetailActivity.onPause()
                        if (hasStoragePermission(context as DetailActivity) && item != null) {
                            item.name?.let { downloadVideo(item.date, it, "save") }
                        }
                    }

                    R.id.btnFacebook->{ this@DetailActivity.onPause()
                        if (hasStoragePermission(context as DetailActivity) && item != null) {
                            item.name?.let { downloadVideo(item.date, it, "ShareFB") }
                        }
                    }
                    R.id.btnInsta->{ this@DetailActivity.onPause()
                        if (hasStoragePermission(context as DetailActivity) && item != null) {
                            item.name?.let { downloadVideo(item.date, it, "ShareInsta") }
                        }
                    }
                    R.id.btnShare->{this@DetailActivity.onPause()
                        if (hasStoragePermission(context as DetailActivity) && item != null) {
                            item.name?.let { downloadVideo(item.date, it, "shareToAll") }
                        }
                    }

                    R.id.btnWhatsapp->{
                        this@DetailActivity.onPause()
                        if (hasStoragePermission(context as DetailActivity) && item != null) {
                            item.name?.let { downloadVideo(item.date, it, "ShareWhatsapp") }
                        }
                    }
                }
            }
        }
        // Stable ids let the list keep item views when the data set changes.
        adapter = WatchAdapter(activity, list, listener).also { it.setHasStableIds(true) }
        recyclerView!!.adapter = adapter

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Integer division of the scroll offset by the list height gives the page index,
                // which holds only while each item fills the list. With height 2000 and offset
                // 4100 the result is 2.
                val newIndex = recyclerView.computeVerticalScrollOffset() / recyclerView.height
                if (newIndex != currentIndex) {
                    currentIndex = newIndex
                    // The old player is released before showItem builds the next one, so only one
                    // plays at a time.
                    releasePlayer()
                    showItem(currentIndex)
                }
            }
        })
        // The scroll listener is already attached, so the scroll callback that follows picks up
        // and starts the item at the starting position.
        recyclerView!!.scrollToPosition(position);
    }

    override fun onDestroy() {
        super.onDestroy()
        if (activePlayer != null) {
            // Frees the decoder and network resources of the last player shown.
            activePlayer!!.release()
        }
    }

    override fun onPause() {
        super.onPause()
        if (activePlayer != null) {
            // Pauses rather than releases, so the same player resumes if playWhenReady is set
            // again.
            activePlayer!!.setPlayWhenReady(false)
        }
    }

    override fun onStop() {
        super.onStop()
        if (activePlayer != null) {
            activePlayer!!.setPlayWhenReady(false)
        }
    }

    /**
     * Handles a view click by performing back navigation.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }

    /**
     * Deletes the file named name inside the app's download folder, used after a failed download
     * to drop a partial file so the exists check in downloadVideo does not take it for a finished
     * one.
     */
    fun removeDownloadedFile(name: String) {
        val file: File =
            File(Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.prefsName + "/" + name)

        if (file.exists()) {
            file.delete()
        }
        if (name.equals("save", ignoreCase = true)) {

        }
    }

    fun releasePlayer() {
        if (activePlayer != null) {
            // The listener is removed before release so a released player no longer drives the
            // progress spinner in onPlayerStateChanged.
            activePlayer!!.removeListener(this)
            activePlayer!!.release()
        }
    }

    /**
     * Checks for an existing copy first; otherwise it shows a progress dialog and downloads. Both
     * the reuse path and a completed download end in scanAndShare with the same tag.
     */
    @SuppressLint("WrongConstant")
    fun downloadVideo(url: String?, title: String, tag: String) {
        // the file name follows a fixed-length URL prefix
        val filename: String = url!!.substring(54)
        val path: String = Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.prefsName + "/" + filename
        val file: File = File(path)
        // A copy already on disk skips the network and goes straight to sharing.
        if (file.exists()) {
            Toast.makeText(this, "AllReady Save Into Gallery", Toast.LENGTH_SHORT).show()
            scanAndShare(filename, title, tag)
            return
        }
        showDownloadDialog(this, false, false)

        // Both timeouts are 30000 ms, that is 30 seconds.
        val config = com.downloader.PRDownloaderConfig.newBuilder()
            .setReadTimeout(30000)
            .setConnectTimeout(30000)
            .build()
        // The downloader is initialized again before every download with the application context,
        // which outlives this activity.
        com.downloader.PRDownloader.initialize(applicationContext, config)
        com.downloader.PRDownloader.download(
            url,
            Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.prefsName + "/",
            filename
        ).build()
            .setOnStartOrResumeListener(StartListener())
            .setOnPauseListener(PauseListener())
            .setOnCancelListener(CancelListener())
            .setOnProgressListener(object : com.downloader.OnProgressListener {
                override fun onProgress(progress: com.downloader.Progress) {
                    downloadingText!!.text =
                        "Downloading..."
                    // Multiplying before dividing keeps the Long math exact: 512000 of 2048000
                    // bytes gives 51200000 / 2048000 = 25.
                    updateProgress((progress.currentBytes * 100 / progress.totalBytes).toInt())
                }
            }).start(object : com.downloader.OnDownloadListener {
                // The dialog closes before the share flow starts, since sharing may open a chooser
                // on top.
                override fun onDownloadComplete() {
                    dismissDialog()
                    Toast.makeText(context, "Video Download Successfully",
                        Toast.LENGTH_SHORT).show()
                    scanAndShare(filename, title, tag)
                }

                // The partial file is removed so the next attempt downloads again instead of
                // taking the exists shortcut.
                override fun onError(error: com.downloader.Error?) {
                    removeDownloadedFile(filename)
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
                    dismissDialog()
                }
            })
    }

    /**
     * Registers the file with the media store, which yields the content URI that share intents
     * need. The completion callback may arrive off the main thread, so the share step is posted
     * with runOnUiThread before starting activities or showing toasts.
     */
    @SuppressLint("WrongConstant")
    fun scanAndShare(filestring: String?, title: String, tag: String) {
        MediaScannerConnection.scanFile(this, arrayOf(
            Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.prefsName + "/" + filestring),
            null
        ) { path, uri -> runOnUiThread { shareScannedFile(tag, this@DetailActivity, path, uri) } }
    }

    /**
     * Shows the spinner while buffering and hides it once ready; idle and ended states leave it as
     * it is.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            // buffering
            Player.STATE_BUFFERING -> progressBar!!.visibility = View.VISIBLE
            // ready
            Player.STATE_READY -> progressBar!!.visibility = View.GONE
        }
    }
}

/*
 * Plays one video, taken from the "url" intent extra, in a looping ExoPlayer and shows the "name"
 * extra as its title. Four floating buttons send the same URI out with ACTION_SEND. The player is
 * built and started in onCreate, paused in onPause and onStop, and released in onDestroy, always
 * through savedPlayer. deletVideo asks for confirmation, then deletes the file at videoUrl as a
 * path and closes the screen.
 */
package com.ixnotor.bjpvs.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.github.clans.fab.FloatingActionButton
import com.google.android.exoplayer2.source.ProgressiveMediaSource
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

class VideoViewActivity : AppCompatActivity(), View.OnClickListener, Player.EventListener {
    private lateinit var context: Context
    private var player: SimpleExoPlayer? = null
    /**
     * Holds the same instance as player from the end of onCreate; the lifecycle methods act only
     * on this reference.
     */
    private var savedPlayer: SimpleExoPlayer? = null
    /**
     * Read as a URI string for playback and sharing, and as a file path in deletVideo; it is null
     * if the intent has no "url" extra.
     */
    private var videoUrl: String? = null
    private var videoName: String? = null
    private var nameText: TextView? = null
    private var whatsappFab: FloatingActionButton? = null
    private var facebookFab: FloatingActionButton? = null
    private var instagramFab: FloatingActionButton? = null
    private var shareFab: FloatingActionButton? = null

    /**
     * Buttons fab1 to fab3 build the same ACTION_SEND intent for video/mp4 with the URI as
     * EXTRA_STREAM. They differ only in the target package and, for fab2 and fab3, an empty
     * EXTRA_TEXT, and each shows its own toast when its app can't be found.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fab1 -> {
                val uri = Uri.parse(videoUrl)
                val whatsappIntent = Intent()
                whatsappIntent.setAction(Intent.ACTION_SEND)
                // setPackage limits the intent to that one app, so if the app is missing,
                // startActivity throws ActivityNotFoundException instead of offering a chooser.
                whatsappIntent.setPackage("com.whatsapp")
                whatsappIntent.putExtra("android.intent.extra.STREAM", uri)
                whatsappIntent.setType("video/mp4")
                // Lets the receiving app read the stream URI. Assigning it replaces any earlier
                // flags.
                whatsappIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                try {
                    this.startActivity(whatsappIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.fab2 -> {
                val facebookUri = Uri.parse(videoUrl)
                val facebookIntent = Intent()
                facebookIntent.setAction(Intent.ACTION_SEND)
                facebookIntent.setPackage("com.facebook.katana")
                facebookIntent.putExtra("android.intent.extra.TEXT", "")
                facebookIntent.putExtra("android.intent.extra.STREAM", facebookUri)
                facebookIntent.setType("video/mp4")
                facebookIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                try {
                    startActivity(facebookIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(getApplicationContext(), "Facebook Not Installed", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.fab3 -> {
                val instagramUri = Uri.parse(videoUrl)
                val instagramIntent = Intent()
                instagramIntent.setAction(Intent.ACTION_SEND)
                instagramIntent.setPackage("com.instagram.android")
                instagramIntent.putExtra("android.intent.extra.TEXT", "")
                instagramIntent.putExtra("android.intent.extra.STREAM", instagramUri)
                instagramIntent.setType("video/mp4")
                instagramIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                try {
                    startActivity(instagramIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(getApplicationContext(), "Instagram Not Installed", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.fab4 -> {
                val shareUri = Uri.parse(videoUrl)
                val shareIntent = Intent(Intent.ACTION_SEND).setType("video/*")
                    .putExtra(Intent.EXTRA_STREAM, shareUri)
                try {
                    startActivity(shareIntent)
                } catch (ex: ActivityNotFoundException) {
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)

        context = this
        // Missing extras leave these fields null.
        videoName = intent.getStringExtra("name")
        videoUrl = intent.getStringExtra("url")

        nameText = findViewById(R.id.txtName)
        whatsappFab = findViewById(R.id.fab1)
        facebookFab = findViewById(R.id.fab2)
        instagramFab = findViewById(R.id.fab3)
        shareFab = findViewById(R.id.fab4)

        whatsappFab?.setOnClickListener(this)
        facebookFab?.setOnClickListener(this)
        instagramFab?.setOnClickListener(this)
        shareFab?.setOnClickListener(this)

        nameText?.text = videoName

        player = SimpleExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector()).build()
        if (player != null) {
            // DefaultDataSourceFactory reads both local files and http URLs, so the same videoUrl
            // string works for either kind of source here.
            player?.prepare(
                ProgressiveMediaSource.Factory(DefaultDataSourceFactory(context, com.google.android.exoplayer2.util.Util.getUserAgent(context, "Mojgari")))
                    .createMediaSource(Uri.parse(videoUrl))
            )
        }

        // With a single media item, REPEAT_MODE_ALL restarts the same video each time it ends.
        player?.setRepeatMode(Player.REPEAT_MODE_ALL)
        player?.addListener(this)

        val playerView = findViewById<View>(R.id.VideoView) as PlayerView
        playerView.setPlayer(player)
        // RESIZE_MODE_FIT and SCALE_TO_FIT together keep the whole frame visible at its aspect
        // ratio, leaving empty bars where the view's shape differs.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)

        player?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
        // Playback starts as soon as the prepared source has buffered enough.
        player?.setPlayWhenReady(true)
        savedPlayer = player
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's decoders and buffers; nothing uses savedPlayer after this.
        savedPlayer?.release()
    }

    override fun onPause() {
        super.onPause()
        // Both onPause and onStop only pause playback, and no method in this class sets
        // playWhenReady back to true, so the video stays paused when the screen returns.
        savedPlayer?.setPlayWhenReady(false)
    }

    override fun onStop() {
        super.onStop()
        savedPlayer?.setPlayWhenReady(false)
    }

    /**
     * Ok deletes the file at videoUrl, ignores the Boolean result of delete and finishes either
     * way; Cancel only closes the dialog. Any exception thrown while building or showing the
     * dialog is dropped.
     */
    fun deletVideo(view: View) {
        try {
            val dialog = AlertDialog.Builder(this).apply {
                setMessage("Are you sure you want to delete this video ?")
                setTitle(resources.getString(R.string.app_name))
                setIcon(R.drawable.appicon)
                setPositiveButton("Ok") { dialogInterface: DialogInterface, which: Int ->
                    File(videoUrl).delete()
                    finish()
                }
                setNegativeButton("Cancel") { dialogInterface, which ->
                }
            }
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Ignores view and only calls onBackPressed, as the other activities do.
     */
    fun openSearch(view: View) {
        onBackPressed()
    }
}

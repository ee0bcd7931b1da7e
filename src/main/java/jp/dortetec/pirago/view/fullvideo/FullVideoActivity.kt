/*
 * Screen that shows one VideoModel, passed to it as JSON in the DATA_VIDEO intent extra. onCreate
 * binds the views, wires the close button to finish, and parses the JSON. It then fills in the
 * title and description and branches on type. For "video" it starts the YouTube player, or shows
 * an alert instead when no network is available. For "image" it stacks every image URL vertically
 * in llContain. The player callback reads videoModel, so the model must be parsed before showVideo
 * runs.
 */
package jp.dortetec.pirago.view.fullvideo

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.google.gson.Gson
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.VideoModel
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.setImage
import jp.dortetec.pirago.commons.utils.Utils

class FullVideoActivity : YouTubeBaseActivity() {
    private lateinit var youtubeWebView: YouTubePlayerView
    private lateinit var llContain: LinearLayout
    private lateinit var btnClose: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView

    /**
     * Holds an empty model until onCreate replaces it with the parsed extra.
     */
    private var videoModel: VideoModel = VideoModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_video)
        youtubeWebView = findViewById(R.id.youtubeWebView)
        llContain = findViewById(R.id.llContain)
        btnClose = findViewById(R.id.btnClose)
        tvTitle = findViewById(R.id.tvTitle)
        tvDesc = findViewById(R.id.tvDesc)

        btnClose.setOnClickListener {
            finish()
        }

        val json = intent.getStringExtra(DATA_VIDEO)
        val gson = Gson()
        videoModel = gson.fromJson(json, VideoModel::class.java)
        tvTitle.text = videoModel.title
        tvDesc.text = videoModel.description
        // A type other than "video" or "image" leaves only the title and description visible.
        when (videoModel.type) {
            "video" -> {
                if (Utils.isNetworkAvailable(this)) {
                    showVideo()
                } else {
                    alert(resources.getString(R.string.str_unable_connect_internet))
                }
            }

            "image" -> {
                showImage()
            }
        }

    }

    private fun showVideo() {
        youtubeWebView.visibility = View.VISIBLE
        youtubeWebView.initialize("YOUR_YOUTUBE_API_KEY", object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
                // cueVideo loads the video without starting playback, so the user must press play.
                player?.cueVideo(videoModel.youtubeId)
            }

            override fun onInitializationFailure(provider: YouTubePlayer.Provider?, youTubeInitializationResult: YouTubeInitializationResult?) {
            }

        })
    }

    private fun showImage() {
        youtubeWebView.visibility = View.GONE
        // Clearing first means a repeated call rebuilds the list instead of appending duplicate
        // images.
        llContain.removeAllViews()
        videoModel.urlImages.forEach {
            // The themed context applies R.style.image attributes to each ImageView that is built
            // in code.
            val imageView = ImageView(ContextThemeWrapper(this, R.style.image), null, 0).apply {
                setImage(it)
                // Bottom padding only, so consecutive images are separated by the margin_10dp gap.
                setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.margin_10dp))
            }
            llContain.addView(imageView)
        }
    }

    companion object {
        @JvmStatic
        val DATA_VIDEO = "DATA_VIDEO"
    }
}

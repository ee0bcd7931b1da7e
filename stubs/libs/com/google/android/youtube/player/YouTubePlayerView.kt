/*
 * Stand-in for the YouTube Android Player API (a jar from Google, not on any registry here, and a player
 * this host lacks): a plain player that shows the id of the video cued in it.
 */
package com.google.android.youtube.player

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

open class YouTubeBaseActivity : Activity()

class YouTubePlayerView(context: Context, attrs: AttributeSet?) : TextView(context, attrs), YouTubePlayer.Provider {

    private val player = object : YouTubePlayer {
        override fun cueVideo(videoId: String) {
            cuedVideoId = videoId
            text = "Video $videoId"
        }
    }

    /** The video ready to play, once one is cued. */
    var cuedVideoId: String? = null
        private set

    init {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.BLACK)
        setTextColor(Color.WHITE)
    }

    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        if (developerKey.isBlank()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE)
        } else {
            listener.onInitializationSuccess(this, player, false)
        }
    }
}

interface YouTubePlayer {
    fun cueVideo(videoId: String)

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider?, youTubeInitializationResult: YouTubeInitializationResult?)
    }
}

enum class YouTubeInitializationResult {
    SUCCESS,
    INVALID_APPLICATION_SIGNATURE
}

/*
 * Wraps a SimpleExoPlayer that plays a URL onto a TextureView: it picks a media source from the
 * URI's inferred stream type, letterboxes the video inside the view, and relays player events to
 * one PlayerListener. A Handler bound to the constructing thread's looper runs a 500 ms progress
 * loop. The loop starts when the player reaches READY with playWhenReady set, and stops on a READY
 * without play, at the end of playback, or on release. pause() stores the position in a field that
 * play() seeks back to. Callers set the TextureView and listener, call prepare(url), then play(),
 * and finish with release().
 */
package com.pelnonor.sing.ui.player

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.TextureView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener

open class SimplePlayerImpl(private var context: Context) {

    // 播放进度
    private var position: Long = 0
    /**
     * Holds at most one listener; release() clears it, so later player events reach nobody.
     */
    private var listener: PlayerListener? = null
    private var textureView: TextureView? = null
    /**
     * Each message goes to the companion's handleMessage together with this instance; returning
     * true means Handler.handleMessage is not also run.
     */
    private val handler: Handler = Handler(Handler.Callback { msg -> handleMessage(this, msg); true })
    /**
     * Initialized before the init block, which touches it, so the player is built during
     * construction with the constructor's context; a later setContext does not rebuild it.
     */
    private val playerLazy: Lazy<SimpleExoPlayer> = lazy {
        SimpleExoPlayer.Builder(getContext())
                .build()
    }
    private var savedVolume: Float = 0f

    private fun buildDataSourceFactory(): DataSource.Factory {
        // The user agent combines the app's details with the given name and is sent on HTTP
        // requests.
        val userAgent = Util.getUserAgent(context, "alands")
        return DefaultDataSourceFactory(context, DefaultHttpDataSourceFactory(userAgent))
    }

    fun getContext(): Context {
        return context
    }

    /**
     * Returns the saved resume position, not the live one that getCurrentPosition reads.
     */
    fun getPosition(): Long {
        return position
    }

    fun getCurrentPosition(): Long {
        return getPlayer().currentPosition
    }

    /**
     * ExoPlayer reports C.TIME_UNSET, a negative value, until the duration is known.
     */
    val duration: Long get() {
        return getPlayer().duration
    }

    val isPlaying: Boolean get() {
        return getPlayer().isPlaying
    }

    fun pause() {
        // Already paused or never started, so nothing is saved.
        if (!getPlayer().playWhenReady) {
            return
        }
        // The position is saved only while actually playing, so pausing during buffering keeps the
        // previously saved value.
        if (getPlayer().isPlaying) {
            setPosition(getCurrentPosition())
        }
        getPlayer().playWhenReady = false
    }

    fun release() {
        if (getPlayer().isPlaying) {
            getPlayer().stop()
        }
        listener = null
        // Ends the self-repeating progress loop, which would otherwise outlive the player.
        handler.removeCallbacksAndMessages(null)
        getPlayer().release()
    }

    fun updateVideoSize() {
        val format = getPlayer().videoFormat
        if (format != null) {
            applyVideoScaling(format.width, format.height)
        }
    }

    fun play() {
        if (getPlayer().playWhenReady) {
            return
        }
        // Seeks only inside the known duration; with C.TIME_UNSET nothing satisfies the check, so
        // no seek happens. Example: saved 5000, duration 60000 means seekTo(5000).
        if (position >= 0 && position < getPlayer().duration) {
            getPlayer().seekTo(position)
        }
        getPlayer().playWhenReady = true
    }

    fun stop() {
        if (getPlayer().isPlaying) {
            getPlayer().stop()
        }
        // Resets the resume point so the next play() seeks to 0.
        setPosition(0)
    }

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * The setter also switches repeat off on every call.
     */
    var playWhenReady: Boolean get() = getPlayer().playWhenReady; set(isPrepare) {
        getPlayer().playWhenReady = isPrepare
        getPlayer().repeatMode = Player.REPEAT_MODE_OFF
    }

    fun setPosition(position: Long) {
        // Negative positions are ignored and the old value stays.
        if (position < 0) {
            return
        }
        this.position = position
    }

    fun setPlaybackSpeed(speed: Float) {
        val playbackParameters = PlaybackParameters(speed)
        getPlayer().setPlaybackParameters(playbackParameters)
    }

    fun seekTo(position: Long) {
        getPlayer().seekTo(position)
    }

    fun setTextureView(textureView: TextureView) {
        this.textureView = textureView
        getPlayer().setVideoTextureView(textureView)
    }

    fun prepare(url: String) {
        // Unsupported stream types throw IllegalStateException from createMediaSource.
        getPlayer().prepare(createMediaSource(Uri.parse(url)))
    }

    fun setListener(listener: PlayerListener) {
        this.listener = listener
    }

    private fun getPlayer(): SimpleExoPlayer {
        return playerLazy.value
    }

    init {
        getPlayer().addListener(object : Player.EventListener {

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                listener?.onIsPlayingChanged(isPlaying)
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                listener?.onError(error.type, error.message)
            }

            // READY with play starts the progress loop and reports buffering over after 3 s; READY
            // without play drops every pending message, ending the loop.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                Log.d(TAG, "player state: $playbackState, $playWhenReady")
                listener?.onStateChanged(playWhenReady, playbackState)
                when (playbackState) {
                    Player.STATE_READY -> {
                        if (playWhenReady) {
                            handler.sendEmptyMessage(MSG_PROGRESS)
                            handler.sendEmptyMessageDelayed(MSG_BUFFERING_END, 3000)
                        } else {
                            handler.removeCallbacksAndMessages(null)
                        }
                    }
                    Player.STATE_ENDED -> {
                        // Playback that ran to the end is rewound and left paused.
                        if (playWhenReady) {
                            resetPlayback()
                        }
                    }
                }
            }
        })

        getPlayer().addVideoListener(object : VideoListener {
            override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                Log.d(TAG, "onVideoSizeChanged: w " + width + " h " + height + " wR: " + unappliedRotationDegrees + " hR: " + pixelWidthHeightRatio)
                applyVideoScaling(width, height)
            }
        })
    }

    fun setVolume(volume: Float) {
        getPlayer().setVolume(volume)
    }

    fun setMuted(isMuted: Boolean) {
        if (isMuted) {
            // Already silent: returning here keeps savedVolume from being overwritten with 0.
            if (getPlayer().volume == 0f) {
                return
            }
            savedVolume = getPlayer().volume
            getPlayer().volume = 0f
        } else {
            // Restores whatever mute saved, which is 0f if mute never stored a volume.
            getPlayer().volume = savedVolume
        }
    }

    /**
     * Fits the video inside the view while keeping its aspect ratio, then centers it. Example:
     * view 1080x1920, video 1920x1080 gives a multiplier of 0.5625 and newHeight 607; 1920 > 607,
     * so the width stays 1080 and yoff is 656. For a 1080x2400 video the multiplier is about 2.22
     * and newHeight would be 2400, so the height is capped at 1920, newWidth becomes 864 and xoff
     * is 108.
     */
    private fun applyVideoScaling(videoWidth: Int, videoHeight: Int) {
        if (textureView == null) {
            return
        }
        val viewWidth = textureView!!.width
        val viewHeight = textureView!!.height
        val newWidth: Int
        val videoMultiplier = videoHeight.toDouble() / videoWidth
        var newHeight = (viewWidth * videoMultiplier).toInt()
        if (viewHeight > newHeight) {
            newWidth = viewWidth
        } else {
            newWidth = (viewHeight / videoMultiplier).toInt()
            newHeight = viewHeight
        }
        val xoff = (viewWidth - newWidth) / 2
        val yoff = (viewHeight - newHeight) / 2
        Log.v(TAG, "video=" + videoWidth + "x" + videoHeight + " view=" + viewWidth + "x" + viewHeight + " newView=" + newWidth + "x" + newHeight + " off=" + xoff + "," + yoff)
        val txform = Matrix()
        textureView!!.getTransform(txform)
        // setScale replaces the matrix contents, so earlier transforms do not accumulate.
        txform.setScale(newWidth / viewWidth.toFloat(), newHeight / viewHeight.toFloat())
        txform.postTranslate(xoff.toFloat(), yoff.toFloat())
        textureView!!.setTransform(txform)
    }

    private fun createMediaSource(uri: Uri): MediaSource {
        // An empty override extension makes ExoPlayer infer the type from the URI path itself.
        val type = Util.inferContentType(uri, "")
        Log.d(TAG, "MediaSource: type = $type")
        return when (type) {
            C.TYPE_DASH -> {
                DashMediaSource.Factory(buildDataSourceFactory()).createMediaSource(uri)
            }
            C.TYPE_SS -> {
                SsMediaSource.Factory(buildDataSourceFactory()).createMediaSource(uri)
            }
            C.TYPE_HLS -> {
                HlsMediaSource.Factory(buildDataSourceFactory()).createMediaSource(uri)
            }
            // any other (progressive) content type
            C.TYPE_OTHER -> {
                ProgressiveMediaSource.Factory(buildDataSourceFactory()).createMediaSource(uri)
            }
            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    private fun updateProgress() {
        // Reports progress, then re-posts itself; the loop ends only when pending messages are
        // removed.
        listener?.onProgress(getPlayer().duration, getPlayer().currentPosition)
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 500)
    }

    private fun resetPlayback() {
        setPosition(0)
        getPlayer().seekTo(0)
        getPlayer().playWhenReady = false
        // Clears the progress loop and any pending buffering message.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val TAG = "ExoPlayerImpl"

        private const val MSG_PROGRESS = 10000
        /**
         * Posted 3 s after each READY-with-play state to report that buffering is over.
         */
        private const val MSG_BUFFERING_END = 10000 + 1

        /**
         * Ignores unknown message codes but still reports every message as handled.
         */
        private fun handleMessage(impl: SimplePlayerImpl, msg: Message): Boolean {
            if (msg.what == MSG_PROGRESS) {
                impl.updateProgress()
            } else if (msg.what == MSG_BUFFERING_END) {
                impl.listener?.onBufferingChanged(false)
            }
            return true
        }
    }
}

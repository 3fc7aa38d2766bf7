/*
 * Callbacks through which SimplePlayerImpl reports player events; it invokes onError, onProgress,
 * onBufferingChanged, onStateChanged and onIsPlayingChanged.
 */
package com.pelnonor.sing.ui.player

import com.google.android.exoplayer2.ExoPlaybackException

interface PlayerListener {
    fun onPlaybackEnded()
    fun onError(@ExoPlaybackException.Type type: Int, error: String?)
    /**
     * Both values are ExoPlayer milliseconds, sent every 500 ms while playing.
     */
    fun onProgress(duration: Long, position: Long)
    fun onBufferingChanged(buffering: Boolean)
    fun onStateChanged(playWhenReady: Boolean, playbackState: Int)
    fun onPrepared()
    fun onRenderedFirstFrame()
    fun onIsPlayingChanged(isPlaying: Boolean)
}

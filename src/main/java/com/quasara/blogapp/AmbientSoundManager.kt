/*
 * Plays one looping background track chosen by season, and keeps the on/off flag and volume in
 * shared preferences so they persist between runs. start, setEnabled and reset create the player
 * only when none exists. setVolume adjusts a player that is already playing, and stop or release
 * frees it.
 */
package com.quasara.blogapp

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import java.util.Calendar

class AmbientSoundManager(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(AMBIENT_PREFS, Context.MODE_PRIVATE)
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Volume and enabled are read once here. After that, only the setters and reset change them,
     * and each change is written back to preferences.
     */
    private var volume: Float = prefs.getFloat(AMBIENT_VOLUME_KEY, DEFAULT_AMBIENT_VOLUME)
    private var enabled: Boolean = prefs.getBoolean(AMBIENT_ENABLED_KEY, true)

    fun getVolume() = volume
    fun getEnabled() = enabled

    fun start() {
        if (!enabled) {
            stop()
            return
        }
        // If a player already exists, a repeated call returns here, so a second copy of the track
        // is never started.
        if (mediaPlayer != null) return
        // Summer track from May to September, winter track otherwise
        val month = Calendar.getInstance().get(Calendar.MONTH) + 1
        // Example: June gives month 6, which falls in 5..9 and selects ambient_estate. October
        // gives 10, which selects ambient_inverno.
        val resource = if (month in 5..9) R.raw.ambient_estate else R.raw.ambient_inverno
        // MediaPlayer.create returns null when it cannot prepare the resource. mediaPlayer then
        // stays null, and the next start tries again.
        mediaPlayer = MediaPlayer.create(context, resource)?.apply {
            isLooping = true
            setVolume(volume, volume)
            start()
        }
    }

    fun setEnabled(value: Boolean) {
        enabled = value
        prefs.edit().putBoolean(AMBIENT_ENABLED_KEY, value).apply()
        if (value) start() else stop()
    }

    fun setVolume(value: Float) {
        // Out-of-range input is clamped before it is saved: 1.5 becomes 1.0 and -0.2 becomes 0.0.
        volume = value.coerceIn(0f, 1f)
        prefs.edit().putFloat(AMBIENT_VOLUME_KEY, volume).apply()
        mediaPlayer?.setVolume(volume, volume)
    }

    fun reset() {
        volume = DEFAULT_AMBIENT_VOLUME
        enabled = true
        prefs.edit()
            .putFloat(AMBIENT_VOLUME_KEY, volume)
            .putBoolean(AMBIENT_ENABLED_KEY, enabled)
            .apply()

        // With no player, start begins playback. With an existing player, only its volume changes,
        // because start would return early anyway.
        if (mediaPlayer == null) {
            start()
        } else {
            mediaPlayer?.setVolume(volume, volume)
        }
    }

    fun stop() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        // A released MediaPlayer cannot be reused, so the reference is cleared and start will
        // build a new one.
        mediaPlayer = null
    }

    fun release() {
        stop()
    }
}

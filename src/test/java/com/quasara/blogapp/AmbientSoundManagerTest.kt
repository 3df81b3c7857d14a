/*
 * Checks under Robolectric that AmbientSoundManager plays a single looping MediaPlayer, applies
 * its volume, and keeps the enabled flag and volume in the frequenze_oscure_ambient preferences.
 * It also checks that the player is created or ended as those settings change. Each test registers
 * the two tracks first and records every created player with its shadow in creation order. So
 * players.size counts how many MediaPlayers the manager has made, and index 0 or 1 picks the first
 * or the second.
 */
package com.quasara.blogapp

import android.content.Context
import android.media.MediaPlayer
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State

/** Job 12: the seasonal ambient sound and its kept settings. */
@RunWith(RobolectricTestRunner::class)
class AmbientSoundManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences("frequenze_oscure_ambient", Context.MODE_PRIVATE)
    private val players = mutableListOf<MediaPlayer>()
    private val shadows = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun media() {
        registerAmbientTracks()
        // The listener appends to both lists at once, so players[i] and shadows[i] always describe
        // the same MediaPlayer.
        ShadowMediaPlayer.setCreateListener { player, shadow -> players += player; shadows += shadow }
    }

    @Test
    fun playsOneLoopingTrackAndKeepsItsSettings() {
        val manager = AmbientSoundManager(context)
        manager.start()
        // A second start while a track plays must not create another player, which the size of 1
        // proves.
        manager.start()
        assertEquals(1, players.size)
        assertTrue(players[0].isLooping && players[0].isPlaying)

        manager.setVolume(0.4f)
        assertEquals(0.4f, shadows[0].leftVolume)
        manager.setEnabled(false)
        // Disabling releases the player instead of pausing it, which is why the shadow ends in
        // State.END.
        assertEquals(State.END, shadows[0].state)

        // A fresh manager on the same context reads what the first stored, so it starts disabled
        // at 0.4.
        val next = AmbientSoundManager(context)
        assertFalse(next.getEnabled())
        assertEquals(0.4f, next.getVolume())
        // Start while disabled creates nothing; only setEnabled(true) makes the second player, and
        // it picks up the stored 0.4.
        next.start()
        assertEquals(1, players.size)
        next.setEnabled(true)
        assertEquals(2, players.size)
        assertEquals(0.4f, shadows[1].leftVolume)
        next.release()
        assertEquals(State.END, shadows[1].state)
    }

    @Test
    fun volumeIsClampedAndResetRestoresSoundAtFifteenPercent() {
        val manager = AmbientSoundManager(context)
        // Volumes are clamped to 0..1: 1.5 reads back as 1, and -0.3 is stored as 0.
        manager.setVolume(1.5f)
        assertEquals(1f, manager.getVolume())
        manager.setVolume(-0.3f)
        assertEquals(0f, prefs.getFloat("volume", 1f))

        // Reset from the disabled state turns sound back on, stores 0.15 and starts one player at
        // that volume.
        manager.setEnabled(false)
        manager.reset()
        assertTrue(manager.getEnabled() && prefs.getBoolean("enabled", false))
        assertEquals(0.15f, prefs.getFloat("volume", 0f))
        assertEquals(1, players.size)
        assertTrue(players[0].isPlaying)
        assertEquals(0.15f, shadows[0].leftVolume)

        // A playing track keeps going and only gets the default volume.
        manager.setVolume(0.9f)
        manager.reset()
        assertEquals(1, players.size)
        assertEquals(0.15f, shadows[0].leftVolume)
    }
}

package com.quasara.blogapp

import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** MediaPlayer.create finds no media under Robolectric until a test registers the two tracks. */
fun registerAmbientTracks() {
    for (track in listOf(R.raw.ambient_estate, R.raw.ambient_inverno)) {
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://com.quasara.blogapp/$track"),
            ShadowMediaPlayer.MediaInfo(1000, 0)
        )
    }
}

/*
 * Launches MainActivity through ActivityScenario as the system would, then checks the home screen,
 * the cookie dialog and the seasonal ambient track. The track is checked for its data source, its
 * looping and its 0.15 volume. It then draws the window, with the dialog centred over a dimmed
 * backdrop, into target/screenshots/home.png. Closing the scenario must release the player, which
 * ends the test. Native graphics mode and the xhdpi qualifier make the drawing produce real pixels
 * at a fixed size.
 */
package com.quasara.blogapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaPlayer
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Calendar

/** Job 1: MainActivity starts as Android starts it; the start command saves the screen as PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startsOnHomeUnderThemeWithSeasonTrackAndReleasesIt() {
        val players = mutableListOf<ShadowMediaPlayer>()
        val looping = mutableListOf<MediaPlayer>()
        registerAmbientTracks()
        // Both lists are filled in creation order, so index 0 is the first player the activity
        // made.
        ShadowMediaPlayer.setCreateListener { player, shadow -> looping += player; players += shadow }
        val scenario = ActivityScenario.launch(MainActivity::class.java)

        compose.onNodeWithContentDescription("Logo Frequenze Oscure").assertExists()
        compose.onNodeWithText("FREQUENZE OSCURE").assertExists()
        compose.onNodeWithText("Cerca nel blog").assertExists()
        compose.onNodeWithText("AGGIORNATE", substring = true).assertExists()
        compose.onNodeWithText("Ultimo aggiornamento:", substring = true).assertExists()
        compose.onNodeWithText("ULTIMO ARTICOLO OSCURO", substring = true).assertExists()
        compose.onNodeWithText("Informativa Cookie").assertExists()

        // Calendar.MONTH counts from 0, so +1 gives 1 to 12; July gives 7, which picks the summer
        // track, while October gives 10, which picks the winter one.
        val month = Calendar.getInstance().get(Calendar.MONTH) + 1
        val track = if (month in 5..9) R.raw.ambient_estate else R.raw.ambient_inverno
        assertEquals(1, players.size)
        assertEquals(trackSource(track), players[0].dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players[0].state)
        assertTrue(looping[0].isLooping)
        // The first start plays at the default 15% volume.
        assertEquals(0.15f, players[0].leftVolume)

        // The screen is saved before closing, while the views still have their size.
        scenario.onActivity { saveScreen(it) }
        scenario.close()
        assertEquals(ShadowMediaPlayer.State.END, players[0].state)
    }

    private fun saveScreen(activity: MainActivity) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // The cookie dialog draws in its own window, so it is painted over a translucent black
        // layer and centred on the screen.
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { dialog ->
            canvas.drawColor(0x99000000.toInt())
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        // The path is relative to the working directory, and mkdirs lets the first run create the
        // folder.
        val file = File("target/screenshots/home.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/*
 * Shared helpers for the Robolectric tests. They register the two ambient tracks so
 * MediaPlayer.create can find them, and find and click Compose nodes by partial text. They also
 * locate the activity's WebView and reach its shadow, replay a page load on its client, and check
 * the next external ACTION_VIEW intent. request builds the WebResourceRequest that
 * shouldOverrideUrlLoading receives.
 */
package com.quasara.blogapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.util.DataSource

/** MediaPlayer.create finds no media under Robolectric until a test registers the two tracks. */
fun registerAmbientTracks() {
    for (track in listOf(R.raw.ambient_estate, R.raw.ambient_inverno)) {
        // Each track is given a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(trackSource(track), ShadowMediaPlayer.MediaInfo(1000, 0))
    }
}

/**
 * The android.resource URI built from the package and raw id, which the player's data source is
 * compared against.
 */
fun trackSource(track: Int): DataSource = DataSource.toDataSource("android.resource://com.quasara.blogapp/$track")

/** Tells whether some node's text contains [text]. */
fun ComposeTestRule.shown(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/** Clicks the node whose text contains [text], scrolling it into view first where it can. */
fun ComposeTestRule.tap(text: String) {
    val node = onNodeWithText(text, substring = true)
    // Scrolling fails for nodes outside a scrollable container, so its failure is ignored and the
    // click still runs.
    runCatching { node.performScrollTo() }
    node.performClick()
    waitForIdle()
}

/**
 * The double bang fails the test at once if no WebView is on screen.
 */
fun Activity.webView(): WebView = findWebView(window.decorView)!!

/**
 * Depth-first, returning the first WebView found in child order.
 */
private fun findWebView(view: View): WebView? = view as? WebView
    ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }

fun WebView.shadow(): ShadowWebView = shadowOf(this)

/** Calls the client as the WebView does when it loads [url] (by default the last one) to the end. */
fun WebView.loadToEnd(url: String = shadow().lastLoadedUrl) {
    shadow().webViewClient.onPageStarted(this, url, null)
    shadow().webViewClient.onPageFinished(this, url)
}

fun Activity.assertOpenedExternally(url: String) {
    // nextStartedActivity consumes the intent, so consecutive calls each check the following one.
    val intent = shadowOf(application).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals(url, intent.dataString)
}

/** A main-frame (or frame) navigation request as the WebView hands it to its client. */
fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

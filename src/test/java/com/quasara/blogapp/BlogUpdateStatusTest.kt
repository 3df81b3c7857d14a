/*
 * Checks the home screen's "updated" status against a local HTTP server that answers the app's
 * https feed requests. FeedStandIn installs a URL stream handler that sends https requests for the
 * feed host to that server, records each requested path and returns whatever status and body the
 * test last set. Each test launches MainActivity, waits for the status line to show a date and
 * reads the stored timestamp in frequenze_oscure_blog_update. recheck re-runs the check by leaving
 * the home screen and coming back, so one test can walk through several feed answers in order.
 */
package com.quasara.blogapp

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Stand-in for the blog's feed host: the app's https feed URL is answered by a server on
 * 127.0.0.1 with whatever the test sets; every other https host is offline, as here.
 */
object FeedStandIn {
    /**
     * Volatile because the server's handler thread reads status and body while the test thread
     * writes them.
     */
    @Volatile var status = 200
    @Volatile var body = ""
    /**
     * Appended from the server thread, so every read and write goes through synchronized(paths).
     */
    val paths = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free port, which the handler factory reads back from
     * server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            synchronized(paths) { paths += exchange.requestURI.toString() }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    init {
        // Null leaves every other protocol to the JVM's default handlers. Only https is rewritten
        // to plain http on the local port, and url.file keeps both path and query, so the recorded
        // path is exactly what the app asked for.
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(url: URL): URLConnection =
                    if (url.host != "night-reviews.example") throw IOException("offline: ${url.host}")
                    else URL("http", "127.0.0.1", server.address.port, url.file).openConnection()
            }
        }
    }

    /**
     * The feed-level updated is fixed in 2001 and the entry's published is padded with a newline
     * and spaces. The expected dates therefore appear only if the entry's published value is read
     * and trimmed.
     */
    fun answer(published: String) {
        status = 200
        body = "<?xml version='1.0'?><feed xmlns='http://www.w3.org/2005/Atom'><updated>2001-01-01T00:00:00Z</updated>" +
            "<entry><published>\n  $published  \n</published><title>Post</title></entry></feed>"
    }
}

/** Job 4: the home screen's blog update status, read from the feed or the stored time. */
@RunWith(RobolectricTestRunner::class)
class BlogUpdateStatusTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("frequenze_oscure_blog_update", Context.MODE_PRIVATE)
    /**
     * Truncated to whole seconds because some of the formats below carry no milliseconds; for
     * example, 1_700_000_000_123 becomes 1_700_000_000_000, so the stored long can be compared
     * exactly.
     */
    private val now = System.currentTimeMillis() / 1000 * 1000
    private val hour = 3_600_000L

    @Before
    fun noBanner() {
        // Stored consent keeps the cookie banner off the home screen, so the taps in recheck reach
        // the menu.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("frequenze_oscure_cookie_consent", 0)
            .edit().putBoolean("consent_given", true).commit()
        synchronized(FeedStandIn.paths) { FeedStandIn.paths.clear() }
    }

    /**
     * Locale.US with an explicit zone lets each test write the same instant with different offsets
     * and fraction styles.
     */
    private fun format(time: Long, pattern: String, zone: String) =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone(zone) }.format(Date(time))

    /**
     * The date as the status line is expected to print it, in the default time zone.
     */
    private fun day(time: Long) = SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(Date(time))

    /** Waits for the home screen's check to show [date], then tells whether it says updated. */
    private fun statusShowing(date: String): Boolean {
        // Up to ten seconds, because the check answers asynchronously.
        compose.waitUntil(10_000) { compose.shown("Ultimo aggiornamento: $date") }
        return compose.shown("FREQUENZE AGGIORNATE")
    }

    /**
     * Serves [published], leaves the home screen and comes back, which runs the check again, then
     * asserts the status shown for [kept] and that [kept] is the stored time.
     */
    private fun recheck(published: String, kept: Long, updated: Boolean) {
        FeedStandIn.answer(published)
        compose.tap("IMPOSTAZIONI")
        compose.tap("Torna alla Home")
        assertEquals(updated, statusShowing(day(kept)))
        assertEquals(kept, prefs.getLong("last_blog_post_timestamp", 0))
    }

    @Test
    fun recentPostShowsUpdatedWithItsDate() {
        // A Los Angeles offset with milliseconds must still be stored as the exact instant one
        // hour ago.
        FeedStandIn.answer(format(now - hour, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "America/Los_Angeles"))
        ActivityScenario.launch(MainActivity::class.java)
        assertEquals(true, statusShowing(day(now - hour)))
        assertEquals(now - hour, prefs.getLong("last_blog_post_timestamp", 0))
        // The app asks for a single entry in Atom form.
        assertEquals("/feeds/posts/default?alt=atom&max-results=1", synchronized(FeedStandIn.paths) { FeedStandIn.paths.last() })
    }

    @Test
    fun feedDateFormatsAndStoredTimeThatNeverMovesBack() {
        // A post 72 hours old shows its date but not the updated label.
        FeedStandIn.answer(format(now - 72 * hour, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC"))
        ActivityScenario.launch(MainActivity::class.java)
        assertEquals(false, statusShowing(day(now - 72 * hour)))
        assertEquals(now - 72 * hour, prefs.getLong("last_blog_post_timestamp", 0))

        // A post 25 hours old is not updated, while the 23-hour one later in the test is, so the
        // cut-off lies between 23 and 25 hours.
        recheck(format(now - 25 * hour, "yyyy-MM-dd'T'HH:mm:ssXXX", "GMT+01:00"), now - 25 * hour, updated = false)
        // An older post keeps the stored time; an unknown format falls back to it.
        recheck(format(now - 96 * hour, "yyyy-MM-dd'T'HH:mm:ssX", "UTC"), now - 25 * hour, updated = false)
        // A plain dd/MM/yyyy day is not a timestamp the check reads, so the stored 25-hour time is
        // shown instead.
        recheck(day(now), now - 25 * hour, updated = false)
        // A newer post with a -0500 style offset replaces the stored time and, at 23 hours, counts
        // as updated.
        recheck(format(now - 23 * hour, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "GMT-05:00"), now - 23 * hour, updated = true)
    }

    @Test
    fun failingFeedFallsBackToStoredTimeOrDashes() {
        // With no stored time and a failing feed, the status shows dashes and is not updated.
        FeedStandIn.status = 500
        // use closes this activity, so the next launch runs the check from a fresh start.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) { synchronized(FeedStandIn.paths) { FeedStandIn.paths.isNotEmpty() } }
            Thread.sleep(500) // the check's answer reaches the screen through the IO thread
            assertEquals(false, statusShowing("--"))
        }
        // The feed still answers 500, so the status comes from this stored time two hours ago,
        // which counts as updated.
        prefs.edit().putLong("last_blog_post_timestamp", now - 2 * hour).commit()
        ActivityScenario.launch(MainActivity::class.java)
        assertEquals(true, statusShowing(day(now - 2 * hour)))
    }
}

/*
 * Drives BloggerWebViewClient through the WebView that MainActivity shows after a menu tap,
 * calling its callbacks directly because Robolectric's WebView loads nothing. The link tests check
 * which URLs stay inside (the client returns false) and which leave through an ACTION_VIEW intent
 * (it returns true). The page tests fire onPageStarted and onPageFinished through loadToEnd. They
 * then read the last evaluated script and feed its callback a result, to see when the hidden view
 * is revealed.
 */
package com.quasara.blogapp

import android.view.View
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 10: BloggerWebViewClient as BloggerPage builds it for the pages MainActivity opens. */
@RunWith(RobolectricTestRunner::class)
class BloggerWebViewClientTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The cookie banner is accepted first so that the menu taps reach their buttons.
     */
    private fun open(vararg entries: String): WebView {
        compose.tap("Accetto cookie")
        entries.forEach { compose.tap(it) }
        return compose.activity.webView()
    }

    /**
     * Hidden means INVISIBLE and alpha 0, and shown means VISIBLE and alpha 1; both are checked.
     */
    private fun WebView.assertShown(shown: Boolean) {
        assertEquals(if (shown) View.VISIBLE else View.INVISIBLE, visibility)
        assertEquals(if (shown) 1f else 0f, alpha)
    }

    private fun WebView.script() = shadow().lastEvaluatedJavascript

    @Test
    fun blogLinksStayInTheWebViewAndOtherLinksLeave() {
        val web = open("LA CRIPTA DI ZIO TIBIA")
        val client = web.shadow().webViewClient
        for (url in listOf(
            "https://radio-blog.example/p/cosa-siamo.html", "http://www.radio-blog.example/",
            "https://night-reviews.example/2024/05/post.html", "https://WWW.Night-Reviews.example/search/label/x"
        )) {
            // The view is made visible again so that assertShown(false) proves that following a
            // blog link hides it.
            web.visibility = View.VISIBLE
            web.alpha = 1f
            assertFalse(client.shouldOverrideUrlLoading(web, request(url)))
            web.assertShown(false)
            // The deprecated string overload must give the same answer as the request overload.
            assertFalse(@Suppress("DEPRECATION") client.shouldOverrideUrlLoading(web, url))
        }
        // No blog link may start an activity.
        assertNull(shadowOf(compose.activity.application).nextStartedActivity)

        // Other hosts, a non-http scheme on the blog host and mailto all leave; each call starts
        // exactly one intent, checked right after it.
        for (url in listOf("https://other.example/page", "ftp://radio-blog.example/file", "mailto:redazione@radio-blog.example")) {
            assertTrue(client.shouldOverrideUrlLoading(web, request(url)))
            compose.activity.assertOpenedExternally(url)
            assertTrue(@Suppress("DEPRECATION") client.shouldOverrideUrlLoading(web, url))
            compose.activity.assertOpenedExternally(url)
        }
        // Frames load whatever they ask for; a blank url is swallowed.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://other.example/frame", mainFrame = false)))
        // A blank URL is consumed (true) without starting anything.
        assertTrue(@Suppress("DEPRECATION") client.shouldOverrideUrlLoading(web, " "))
        assertNull(shadowOf(compose.activity.application).nextStartedActivity)
    }

    @Test
    fun articlePagesRunTheArticleScriptAndShowOnTrue() {
        val web = open("LA CRIPTA DI ZIO TIBIA")
        // After the page ends, the view stays hidden until the script reports back.
        web.loadToEnd()
        web.assertShown(false)
        assertTrue(web.script().contains(".post-body") && !web.script().contains("#Blog1"))
        // Only a result of "true" reveals the view; "false" leaves it hidden.
        web.shadow().lastEvaluatedJavascriptCallback.onReceiveValue("false")
        web.assertShown(false)
        web.shadow().lastEvaluatedJavascriptCallback.onReceiveValue("true")
        web.assertShown(true)

        // A page on another host neither hides the view nor evaluates a new script, which
        // assertSame checks by identity.
        val script = web.script()
        web.loadToEnd("https://other.example/elsewhere")
        web.assertShown(true)
        assertSame(script, web.script())
    }

    @Test
    fun categoryPagesRunTheWidgetScriptButArticlesInThemTheArticleScript() {
        // Category mode, entered through a label button, runs the widget script that targets
        // #Blog1.
        val web = open("CATEGORIE", "HORROR ITALIANI")
        web.loadToEnd()
        assertTrue(web.script().contains("#Blog1"))
        web.shadow().lastEvaluatedJavascriptCallback.onReceiveValue("true")
        web.assertShown(true)

        // An article opened from a category page is hidden again and gets the article script.
        web.loadToEnd("https://night-reviews.example/2024/05/post.html")
        web.assertShown(false)
        assertFalse(web.script().contains("#Blog1"))
    }

    @Test
    fun newsModeRunsTheRedirectOnceThenTheArticleScript() {
        // News mode's first page gets the script that looks for the latest-post link.
        val web = open("ULTIMO ARTICOLO OSCURO")
        web.loadToEnd()
        assertTrue(web.script().contains("ultimo-post-link"))
        // The script can't run here; with no usable link it reloads the page, which then loads as below.
        assertTrue(web.script().contains("window.location.reload()"))
        web.shadow().lastEvaluatedJavascriptCallback.onReceiveValue("true")
        web.assertShown(false)

        // The page reached after the redirect gets the article script, not the redirect again.
        web.loadToEnd("https://radio-blog.example/2024/05/ultimo.html")
        assertTrue(web.script().contains(".post-body") && !web.script().contains("ultimo-post-link"))
    }
}

/*
 * Walks MainActivity's screens through Compose: the cookie banner, search, menu pages, categories,
 * favourites, settings and the about pages. Pages that open in the WebView are checked through the
 * shadow's last loaded URL, its JavaScript interface and its client, then loadToEnd fires the page
 * callbacks. External links are checked as ACTION_VIEW intents, and "TORNA ALLA HOME" or "Torna
 * alla Home" returns to the previous screen. The fixed screen size in @Config keeps layouts and
 * scrolling the same on every run.
 */
package com.quasara.blogapp

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** Jobs 2, 3 and 5 to 9, through the screens as MainActivity joins them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private val activity get() = compose.activity
    /**
     * A missing flag reads as false, so "not accepted" and "never asked" look the same here.
     */
    private fun consent() = activity.getSharedPreferences("frequenze_oscure_cookie_consent", Context.MODE_PRIVATE)
        .getBoolean("consent_given", false)
    private fun shown(text: String) = compose.shown(text)
    /**
     * The volume slider is the node that offers a SetProgress action.
     */
    private val slider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
    /**
     * Home is recognised by its search button and the search field's placeholder.
     */
    private fun onHome() = shown("CERCA") && shown("Cerca nel blog")

    @Test
    fun privacyLinkKeepsBannerAndAcceptingHidesItForGood() {
        // The privacy link opens the site externally but leaves the banner up and stores no
        // consent.
        compose.tap("Privacy Policy")
        activity.assertOpenedExternally("https://radio-blog.example/p/privacy-policy.html")
        assertTrue(shown("Informativa Cookie"))
        assertFalse(consent())

        compose.tap("Accetto cookie")
        assertFalse(shown("Informativa Cookie"))
        assertTrue(consent())
        // Recreation rebuilds the activity; the banner stays away because consent was stored.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertTrue(onHome())
        assertFalse(shown("Informativa Cookie"))
    }

    @Test
    fun continuingWithoutAcceptingStoresTheRefusalAndHidesTheBannerForGood() {
        // The test expects the banner to stay hidden after recreation while consent_given still
        // reads false, so the refusal is kept apart from that flag.
        compose.tap("Continua senza accettare")
        assertFalse(shown("Informativa Cookie"))
        assertFalse(consent())
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertFalse(shown("Informativa Cookie"))
    }

    @Test
    fun searchOpensTrimmedEncodedQueryInSearchModeAndGoesBack() {
        compose.tap("Accetto cookie")
        // Outer spaces are trimmed, and the inner space becomes %20 rather than +.
        compose.onNode(hasSetTextAction()).performTextInput("  notte fonda ")
        compose.tap("CERCA")
        val web = activity.webView()
        assertEquals("https://radio-blog.example/search?q=notte%20fonda", web.shadow().lastLoadedUrl)
        web.loadToEnd()
        // Search results run the #Blog1 widget script, as category pages do.
        assertTrue(web.shadow().lastEvaluatedJavascript.contains("#Blog1"))

        compose.tap("TORNA ALLA HOME")
        assertTrue(onHome())
    }

    @Test
    fun blankSearchIsIgnored() {
        compose.tap("Accetto cookie")
        // A blank query stays on home and opens no page.
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.tap("CERCA")
        assertTrue(onHome())
        assertFalse(shown("TORNA ALLA HOME"))
    }

    @Test
    fun menuEntriesOpenTheirBlogPagesInTheWebViewAndGoBack() {
        compose.tap("Accetto cookie")
        // Two entries share the top-10 URL, and the terms page carries ?m=1.
        val pages = listOf(
            "ULTIMO ARTICOLO OSCURO" to "https://radio-blog.example/p/frequenze-top-10.html",
            "FREQUENZE IN TV" to "https://radio-blog.example/p/frequenze-in-tv.html",
            "TRASMISSIONI RECENTI" to "https://radio-blog.example/p/frequenze-top-10.html",
            "LA CRIPTA DI ZIO TIBIA" to "https://radio-blog.example/p/la-cripta-dello-zio-tibia.html",
            "INDICE DELLE FREQUENZE" to "https://radio-blog.example/p/indice-delle-frequenze.html",
            "COSA SIAMO?" to "https://radio-blog.example/p/cosa-siamo.html",
            "TERMINI DEL SERVIZIO" to "https://radio-blog.example/p/termini-del-bog.html?m=1"
        )
        for ((entry, url) in pages) {
            compose.tap(entry)
            val web = activity.webView()
            assertEquals(url, web.shadow().lastLoadedUrl)
            // Every page gets the favourites bridge and the Blogger client.
            assertTrue(web.shadow().getJavascriptInterface("AndroidFavorites") is FavoritesBridge)
            assertTrue(web.shadow().webViewClient is BloggerWebViewClient)
            web.loadToEnd()
            // Only the latest-post entry runs in news mode, whose first page gets the redirect script.
            assertEquals(entry == "ULTIMO ARTICOLO OSCURO", web.shadow().lastEvaluatedJavascript.contains("ultimo-post-link"))
            compose.tap("TORNA ALLA HOME")
            assertTrue(onHome())
        }
    }

    @Test
    fun categoriesOpenTheirLabelPagesInCategoryModeAndGoBack() {
        compose.tap("Accetto cookie")
        compose.tap("CATEGORIE")
        // Each label is the button text in title case, with spaces encoded as %20.
        val labels = listOf(
            "GIALLI-THRILLER-SLASHER ITALIANI" to "Gialli-Thriller-Slasher%20Italiani",
            "GIALLI-THRILLER-SLASHER STRANIERI" to "Gialli-Thriller-Slasher%20Stranieri",
            "HORROR ITALIANI" to "Horror%20Italiani",
            "HORROR STRANIERI" to "Horror%20Stranieri",
            "HORROR FANTASCIENZA" to "Horror%20Fantascienza",
            "HORROR BEACH MOVIE" to "Horror%20Beach%20Movie"
        )
        for ((button, label) in labels) {
            compose.tap(button)
            val web = activity.webView()
            assertEquals("https://night-reviews.example/search/label/$label", web.shadow().lastLoadedUrl)
            web.loadToEnd()
            assertTrue(web.shadow().lastEvaluatedJavascript.contains("#Blog1"))
            compose.tap("TORNA ALLA HOME")
            // Back from a label page returns to the category list, whose last button is then
            // visible.
            assertTrue(shown("HORROR BEACH MOVIE"))
        }
        // The lower-case "Torna alla Home" is a different node from the upper-case button, because
        // the text match is case-sensitive.
        compose.tap("Torna alla Home")
        assertTrue(onHome())
    }

    @Test
    fun favouritesListOpenDeleteAndClear() {
        compose.tap("Accetto cookie")
        // A bridge built on the activity writes the same preferences the favourites list reads.
        val bridge = FavoritesBridge(activity)
        bridge.salvaPreferito("Primo", "https://night-reviews.example/2024/01/primo.html", "")
        bridge.salvaPreferito("Secondo", "https://night-reviews.example/2024/02/secondo.html", "https://night-reviews.example/img.png")
        compose.tap("ARTICOLI PREFERITI")
        // The list is expected newest first.
        val urls = compose.onAllNodesWithText("https://night-reviews.example/2024/", substring = true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }
        assertEquals(listOf("https://night-reviews.example/2024/02/secondo.html", "https://night-reviews.example/2024/01/primo.html"), urls)
        // Only the entry with a non-empty image URL shows an image described by its title.
        compose.onNodeWithContentDescription("Secondo").assertExists()
        compose.onNodeWithContentDescription("Primo").assertDoesNotExist()

        // Tapping an entry's URL opens it in the WebView; going back returns to the favourites
        // list.
        compose.tap("2024/01/primo.html")
        assertEquals("https://night-reviews.example/2024/01/primo.html", activity.webView().shadow().lastLoadedUrl)
        compose.tap("TORNA ALLA HOME")
        assertTrue(shown("Svuota tutti i preferiti"))

        // Index 1 is the second row, Primo, because of the newest-first order.
        compose.onAllNodesWithText("Elimina", substring = true)[1].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertFalse(shown("primo.html"))
        assertFalse(bridge.isPreferito("https://night-reviews.example/2024/01/primo.html"))
        assertTrue(shown("secondo.html"))

        compose.tap("Svuota tutti i preferiti")
        assertTrue(shown("Nessun articolo salvato."))
        assertFalse(bridge.isPreferito("https://night-reviews.example/2024/02/secondo.html"))
    }

    @Test
    fun settingsDriveAmbientSoundAndOpenFavourites() {
        // The activity is already running, so the listener only sees players created from here on,
        // and single() proves that re-enabling makes exactly one.
        registerAmbientTracks()
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val prefs = activity.getSharedPreferences("frequenze_oscure_ambient", Context.MODE_PRIVATE)
        compose.tap("Accetto cookie")
        compose.tap("IMPOSTAZIONI")
        // Settings start active at 15%, matching the manager's defaults.
        assertTrue(shown("ATTIVO") && shown("Volume: 15%"))

        compose.tap("DISATTIVA SUONO AMBIENTALE")
        assertTrue(shown("DISATTIVATO"))
        assertFalse(prefs.getBoolean("enabled", true))
        // The slider is disabled while the sound is off.
        compose.onNode(slider).assertIsNotEnabled()

        compose.tap("ATTIVA SUONO AMBIENTALE")
        assertTrue(prefs.getBoolean("enabled", false))
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        // Progress 0.5 shows as 50%, is stored as 0.5 and reaches the player's volume.
        compose.onNode(slider).performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        compose.waitForIdle()
        assertTrue(shown("Volume: 50%"))
        assertEquals(0.5f, prefs.getFloat("volume", 0f))
        assertEquals(0.5f, players.single().leftVolume)

        compose.tap("DISATTIVA SUONO AMBIENTALE")
        // Reset from the disabled state turns sound back on at 15%.
        compose.tap("RESET SUONO AMBIENTALE")
        assertTrue(shown("ATTIVO") && shown("Volume: 15%"))
        assertTrue(prefs.getBoolean("enabled", false))
        assertEquals(0.15f, prefs.getFloat("volume", 0f))

        compose.tap("GESTISCI ARTICOLI PREFERITI")
        assertTrue(shown("Nessun articolo salvato."))
    }

    @Test
    fun aboutAndFrequenzeOscurePagesShowTheirTextsAndOpenTheSites() {
        compose.tap("Accetto cookie")
        compose.tap("ABOUT")
        assertTrue(shown("BLOG APP — BUILD 1.5 STABLE") && shown("Progettato e sviluppato da"))
        compose.tap("Torna alla Home")

        // The emoji prefix picks this menu entry rather than the title text it contains.
        compose.tap("🌑  FREQUENZE OSCURE")
        assertTrue(shown("Benvenuto nelle Frequenze Oscure."))
        compose.tap("VISITA IL BLOG")
        // Each button opens its own site externally.
        activity.assertOpenedExternally("https://night-reviews.example/")
        compose.tap("APRI IL SITO / BLOG")
        activity.assertOpenedExternally("https://night-reviews-alt.example/")
        compose.tap("Torna alla Home")
        assertTrue(onHome())
    }
}

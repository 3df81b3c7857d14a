/*
 * Exercises FavoritesBridge, the object registered on the WebView as AndroidFavorites, against the
 * JSON array it keeps under "articles" in frequenze_oscure_favorites. stored() reads that array
 * back as title, url and imageUrl triples, so each assertion sees exactly what was persisted and
 * in what order. The tests cover trimming, blank and null input, one entry per URL with the newest
 * first, the default title, and unreadable stored data.
 */
package com.quasara.blogapp

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 11: the AndroidFavorites bridge that blog pages call. */
@RunWith(RobolectricTestRunner::class)
class FavoritesBridgeTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("frequenze_oscure_favorites", Context.MODE_PRIVATE)

    /**
     * Each stored object becomes a list of its three fields, in array order; a missing key would
     * make the get fail the test.
     */
    private fun stored() = JSONArray(prefs.getString("articles", "[]")).let { array ->
        (0 until array.length()).map { array.getJSONObject(it).let { o -> listOf(o["title"], o["url"], o["imageUrl"]) } }
    }

    @Test
    fun pageSavesChecksAndRemovesAFavouriteThroughTheBridge() {
        compose.tap("Accetto cookie")
        compose.tap("LA CRIPTA DI ZIO TIBIA")
        // The bridge is taken from the page's WebView, so this is the very instance that pages
        // call.
        val bridge = compose.activity.webView().shadow().getJavascriptInterface("AndroidFavorites") as FavoritesBridge

        // All three values are stored trimmed.
        bridge.salvaPreferito(" Zombi ", " https://night-reviews.example/2024/05/zombi.html ", " https://img.example/z.png ")
        assertEquals(listOf(listOf("Zombi", "https://night-reviews.example/2024/05/zombi.html", "https://img.example/z.png")), stored())
        // Lookups trim the URL too, so the padded form still matches.
        assertTrue(bridge.isPreferito(" https://night-reviews.example/2024/05/zombi.html"))

        bridge.rimuoviPreferito("https://night-reviews.example/2024/05/zombi.html ")
        assertFalse(bridge.isPreferito("https://night-reviews.example/2024/05/zombi.html"))
        assertEquals(emptyList<Any>(), stored())
    }

    @Test
    fun blanksAreIgnoredAndEachUrlIsKeptOnceNewestFirst() {
        val bridge = FavoritesBridge(compose.activity)
        // A blank or null URL saves nothing, and removing null is a no-op.
        bridge.salvaPreferito("Nulla", "   ", "x")
        bridge.salvaPreferito("Nulla", null, null)
        bridge.rimuoviPreferito(null)
        assertEquals(emptyList<Any>(), stored())
        assertFalse(bridge.isPreferito(" "))

        // Saving the first URL again moves it to the front with the new title and image; a null
        // image is kept as "".
        bridge.salvaPreferito(null, "https://a.example/1", null)
        bridge.salvaPreferito("Due", "https://a.example/2", "")
        bridge.salvaPreferito("Uno di nuovo", "https://a.example/1", "i.png")
        assertEquals(
            listOf(listOf("Uno di nuovo", "https://a.example/1", "i.png"), listOf("Due", "https://a.example/2", "")),
            stored()
        )
        bridge.rimuoviPreferito("https://a.example/1")
        bridge.salvaPreferito("  ", "https://a.example/3", null)
        // A blank title is stored as "Articolo senza titolo".
        assertEquals(listOf("Articolo senza titolo", "https://a.example/3", ""), stored().first())
    }

    @Test
    fun unreadableStoredJsonReadsAsEmpty() {
        val bridge = FavoritesBridge(compose.activity)
        // Unparsable JSON reads as an empty list, and the next save overwrites it with a valid
        // array.
        prefs.edit().putString("articles", "{not json").commit()
        assertFalse(bridge.isPreferito("https://a.example/1"))
        bridge.salvaPreferito("Uno", "https://a.example/1", "")
        assertEquals(listOf(listOf("Uno", "https://a.example/1", "")), stored())

        // A non-object element is skipped while the valid entry after it is still found.
        prefs.edit().putString("articles", "[1, {\"url\": \"https://a.example/2\"}]").commit()
        assertTrue(bridge.isPreferito("https://a.example/2"))
    }
}

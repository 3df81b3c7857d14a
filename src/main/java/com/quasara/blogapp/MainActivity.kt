/*
 * Builds a single-activity Compose app whose visible screen is picked by one string page key kept
 * in Compose state; each key renders either a native page or a WebView page that loads a remote
 * address. The activity owns an ambient sound manager: it starts the manager on create, releases
 * it on destroy, and the settings page passes enable and volume changes to it while mirroring them
 * in Compose state. Favorite articles live in shared preferences as one JSON array string that
 * every change rewrites through the load/save helpers. The home page fetches a feed on the IO
 * dispatcher, caches the newest post time in preferences, and shows whether that time is less than
 * 24 hours old. A cookie consent dialog is drawn over every page until a choice has been stored.
 */
package com.quasara.blogapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.quasara.blogapp.ui.theme.QuasaRaBlogAppTheme
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hosts the whole UI. Navigation is a `when` over the page key instead of a navigation library, so
 * going back means assigning another key in each page's onBack lambda.
 */
class MainActivity : ComponentActivity() {
    /**
     * Set in onCreate before setContent runs, and read again in onDestroy. Accessing it before
     * onCreate would throw UninitializedPropertyAccessException.
     */
    private lateinit var ambientSoundManager: AmbientSoundManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The manager is created and started before composition, so the getEnabled/getVolume reads
        // that seed the Compose state below see its current values.
        ambientSoundManager = AmbientSoundManager(this)
        ambientSoundManager.start()
        setContent {
            QuasaRaBlogAppTheme {
                // Seeded from the manager only on first composition. After that the settings
                // callbacks update this state and the manager together, so the two stay in step.
                var soundEnabled by remember { mutableStateOf(ambientSoundManager.getEnabled()) }
                var volume by remember { mutableStateOf(ambientSoundManager.getVolume()) }
                // The banner is answered once consent_given is stored, whichever its value; it is
                // read from preferences only on first composition, after that only consentGiven
                // drives the banner.
                var consentGiven by remember {
                    mutableStateOf(
                        getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE)
                            .contains(COOKIE_CONSENT_KEY)
                    )
                }
                // Page key, optionally followed by a payload after ':'
                var currentPage by remember { mutableStateOf("home") }
                when {
                    // Branches are tested top to bottom. Exact keys use ==, and keys that carry a
                    // payload use startsWith. A key that matches no branch draws no page, and only
                    // the cookie banner can still appear.
                    currentPage == "home" -> HomePage(
                        onCriptaClick = { currentPage = "cripta" },
                        onFrequenzeTvClick = { currentPage = "frequenze_tv" },
                        onCategorieClick = { currentPage = "categorie" },
                        onNewsOscureClick = { currentPage = "news_oscure" },
                        onTrasmissioniRecentiClick = { currentPage = "trasmissioni_recenti" },
                        onPreferitiClick = { currentPage = "preferiti" },
                        onImpostazioniClick = { currentPage = "impostazioni" },
                        onQuasaRaClick = { currentPage = "frequenze_oscure" },
                        onCosaSiamoClick = { currentPage = "cosa_siamo" },
                        onAboutClick = { currentPage = "about" },
                        onTerminiClick = { currentPage = "termini" },
                        onIndiceFrequenzeClick = { currentPage = "indice_frequenze" },
                        onSearchClick = { searchQuery ->
                            currentPage = "ricerca:${Uri.encode(searchQuery.trim())}"
                        }
                    )
                    // The query is Uri.encode'd when the key is built and decoded here, then
                    // encoded again for the URL. For example, "Sleepaway Camp" is stored as
                    // "ricerca:Sleepaway%20Camp", decoded back to "Sleepaway Camp", and sent as
                    // q=Sleepaway%20Camp.
                    currentPage.startsWith("ricerca:") -> {
                        val searchQuery = Uri.decode(currentPage.removePrefix("ricerca:"))
                        // searchPage = true is passed through to the WebView client, which is the
                        // only thing here that tells a search page apart from an ordinary one.
                        val bloggerSearchUrl = "https://radio-blog.example/search?q=${Uri.encode(searchQuery)}"
                        BloggerPage(
                            url = bloggerSearchUrl,
                            categoryPage = false,
                            searchPage = true,
                            onBack = { currentPage = "home" }
                        )
                    }
                    // Fixed pages pass only their address and return to home. Their remaining
                    // flags keep the default false.
                    currentPage == "cripta" -> BloggerPage(
                        url = "https://radio-blog.example/p/la-cripta-dello-zio-tibia.html",
                        categoryPage = false,
                        onBack = { currentPage = "home" }
                    )
                    currentPage == "frequenze_tv" -> BloggerPage(
                        url = "https://radio-blog.example/p/frequenze-in-tv.html",
                        categoryPage = false,
                        onBack = { currentPage = "home" }
                    )
                    // Loads the same address as "trasmissioni_recenti" below. The two pages differ
                    // only in the newsOscure flag that is passed to the WebView client.
                    currentPage == "news_oscure" -> BloggerPage(
                        url = "https://radio-blog.example/p/frequenze-top-10.html",
                        categoryPage = false,
                        newsOscure = true,
                        onBack = { currentPage = "home" }
                    )
                    currentPage == "trasmissioni_recenti" -> BloggerPage(
                        url = "https://radio-blog.example/p/frequenze-top-10.html",
                        categoryPage = false,
                        onBack = { currentPage = "home" }
                    )
                    // The chosen article URL is appended to the key without encoding.
                    currentPage == "preferiti" -> PreferitiPage(
                        onBack = { currentPage = "home" },
                        onOpenArticle = { url ->
                            currentPage = "preferito:$url"
                        }
                    )
                    currentPage.startsWith("preferito:") -> {
                        // Going back returns to the favorites list, not to home. The list page
                        // re-enters composition and so reads the stored favorites again, which
                        // shows any change made inside the article.
                        val favoriteUrl = currentPage.removePrefix("preferito:")
                        BloggerPage(
                            url = favoriteUrl,
                            categoryPage = false,
                            onBack = { currentPage = "preferiti" }
                        )
                    }
// Each callback writes the Compose state first and then the manager, so the label, the slider and
// the audio all change in the same frame.
currentPage == "impostazioni" ->
    ImpostazioniPage(
        onBack           = { currentPage = "home" },
        onPreferitiClick = { currentPage = "preferiti" },
        ambientEnabled   = soundEnabled,
        ambientVolume    = volume,
        onAmbientEnabledChange = { enabled: Boolean ->
            soundEnabled = enabled
            ambientSoundManager.setEnabled(enabled)
        },
        onAmbientVolumeChange = { newVolume: Float ->
            volume = newVolume
            ambientSoundManager.setVolume(newVolume)
        },
        onAmbientReset   = {
            ambientSoundManager.reset()
            soundEnabled = ambientSoundManager.getEnabled()
            volume       = ambientSoundManager.getVolume()
        }
    )

                    // Another fixed WebView page. Its back button returns to home.
                    currentPage == "cosa_siamo" -> BloggerPage(
                        url = "https://radio-blog.example/p/cosa-siamo.html",
                        categoryPage = false,
                        onBack = { currentPage = "home" }
                    )
                    // The "?m=1" query string is part of the loaded address as written.
                    currentPage == "termini" -> BloggerPage(
                        url = "https://radio-blog.example/p/termini-del-bog.html?m=1",
                        categoryPage = false,
                        onBack = { currentPage = "home" }
                    )
                    // Native pages with static content. Each one only needs the lambda that leads
                    // back to home.
                    currentPage == "about" ->       AboutPage(onBack = { currentPage = "home" })
                    currentPage == "frequenze_oscure" -> QuasaRaPage(onBack = { currentPage = "home" })
                    // The braces only wrap the call. This branch behaves like the other fixed
                    // pages.
                    currentPage == "indice_frequenze" -> {
                        BloggerPage(
                            url = "https://radio-blog.example/p/indice-delle-frequenze.html",
                            categoryPage = false,
                            onBack = { currentPage = "home" }
                        )
                    }
                    // The tapped category URL is stored after the prefix as it is. The pre-encoded
                    // %20 sequences in those URLs are not decoded.
                    currentPage == "categorie" -> CategoriePage(
                        onBack = { currentPage = "home" },
                        onCategoriaClick = { categoryUrl ->
                            currentPage = "categoria:$categoryUrl"
                        }
                    )
                    // As with favorites, only the leading prefix is removed, and going back
                    // returns to the category list.
                    currentPage.startsWith("categoria:") -> {
                        val categoryUrl = currentPage.removePrefix("categoria:")
                        BloggerPage(
                            url = categoryUrl,
                            categoryPage = true,
                            onBack = { currentPage = "categorie" }
                        )
                    }
                }
                // Drawn after the page in the same composable. AlertDialog opens its own window
                // above whatever page is showing.
                if (!consentGiven) {
                    // Both choices set consentGiven to true and store a boolean. Only the stored
                    // value differs, and because the stored key now exists, the banner stays
                    // hidden on later launches.
                    CookieBanner(
                        onAccept = {
                            getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE)
                                .edit().putBoolean(COOKIE_CONSENT_KEY, true).apply()
                            consentGiven = true
                        },
                        onContinueWithoutAccepting = {
                            getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE)
                                .edit().putBoolean(COOKIE_CONSENT_KEY, false).apply()
                            consentGiven = true
                        },
                        onPrivacyClick = {
                            try {
                                // Opens the privacy page in an external app. Any exception, for
                                // example when no activity can handle the intent, is caught and
                                // ignored, and the banner stays open.
                                startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://radio-blog.example/p/privacy-policy.html")))
                            } catch (e: Exception) {}
                        }
                    )
                }
            }
        }
    }

    /**
     * The manager is released before the superclass teardown. This is the only place it is
     * released.
     */
    override fun onDestroy() {
        ambientSoundManager.release()
        super.onDestroy()
    }
}


/**
 * Preference file that holds only the cached timestamp of the newest feed post.
 */
private const val BLOG_UPDATE_PREFS = "frequenze_oscure_blog_update"

private const val LAST_BLOG_POST_TIMESTAMP_KEY = "last_blog_post_timestamp"

/**
 * 24 × 60 × 60 × 1000 = 86,400,000 ms. A post younger than this counts as fresh.
 */
private const val BLOG_UPDATE_LIMIT_MILLIS = 24L * 60L * 60L * 1000L // 24 ore

/**
 * Requests an Atom feed limited to one result. checkBlogUpdate reads the first <published> element
 * it finds in the response.
 */
private const val BLOG_FEED_URL =
    "https://night-reviews.example/feeds/posts/default?alt=atom&max-results=1"
/**
 * Favorites are one JSON array string stored under FAVORITES_KEY in this file.
 */
private const val FAVORITES_PREFS = "frequenze_oscure_favorites"
private const val FAVORITES_KEY = "articles"

/**
 * Only whether consent_given exists decides whether the banner shows. The stored boolean records
 * which button was pressed.
 */
private const val COOKIE_PREFS = "frequenze_oscure_cookie_consent"

private const val COOKIE_CONSENT_KEY = "consent_given"

/**
 * These ambient keys are public, unlike the other preference names, so code outside this file can
 * reach them.
 */
const val AMBIENT_PREFS = "frequenze_oscure_ambient"

const val AMBIENT_ENABLED_KEY = "enabled"

const val AMBIENT_VOLUME_KEY = "volume"

/**
 * Shown on the settings page as 15%, because the label uses (volume * 100).toInt().
 */
const val DEFAULT_AMBIENT_VOLUME = 0.15f

/**
 * Returns the stored favorites in stored order. A missing key reads as "[]" and malformed JSON
 * returns an empty list, so callers never see an exception from parsing.
 */
fun loadFavoriteArticles(context: Context): List<FavoriteArticle> {
    val prefs = context.getSharedPreferences(FAVORITES_PREFS, Context.MODE_PRIVATE)
    val rawJson = prefs.getString(FAVORITES_KEY, "[]") ?: "[]"

    return try {
        val jsonArray = JSONArray(rawJson)
        val list = mutableListOf<FavoriteArticle>()

        for (index in 0 until jsonArray.length()) {
            // Entries that are not JSON objects are skipped without failing the whole list.
            val item = jsonArray.optJSONObject(index) ?: continue

            // optString returns "" for a missing field, so an entry without imageUrl gets a blank
            // image URL, and the favorites page then draws no image.
            list.add(
                FavoriteArticle(
                    title = item.optString("title"),
                    url = item.optString("url"),
                    imageUrl = item.optString("imageUrl")
                )
            )
        }

        list
    } catch (_: Exception) {
        emptyList()
    }
}

/**
 * Replaces the whole stored array with the given list. apply() writes to disk in the background
 * but updates the in-memory preferences at once, so a load straight after a save sees the new
 * list.
 */
private fun saveFavoriteArticles(context: Context, articles: List<FavoriteArticle>) {
    val jsonArray = JSONArray()

    articles.forEach { article ->
        val item = JSONObject()
        item.put("title", article.title)
        item.put("url", article.url)
        item.put("imageUrl", article.imageUrl)
        jsonArray.put(item)
    }

    context.getSharedPreferences(FAVORITES_PREFS, Context.MODE_PRIVATE)
        .edit()
        .putString(FAVORITES_KEY, jsonArray.toString())
        .apply()
}

/**
 * De-duplicates by URL and puts the article first. For example, [A, B, C] plus a new B gives [B,
 * A, C], so each URL appears at most once through this path.
 */
fun addFavoriteArticle(context: Context, article: FavoriteArticle) {
    val articles = loadFavoriteArticles(context).filterNot { it.url == article.url }.toMutableList()
    articles.add(0, article)
    saveFavoriteArticles(context, articles)
}

/**
 * Removes every entry with that URL. An unknown URL leaves the list unchanged, but it is still
 * rewritten.
 */
fun removeFavoriteArticle(context: Context, url: String) {
    val articles = loadFavoriteArticles(context).filterNot { it.url == url }
    saveFavoriteArticles(context, articles)
}

/**
 * Stores an empty array, which loads back as an empty list.
 */
private fun clearFavoriteArticles(context: Context) {
    saveFavoriteArticles(context, emptyList())
}

/**
 * Returns epoch milliseconds. It tries four patterns in order: with and without milliseconds, each
 * with the X (ISO 8601) and the Z (RFC 822) zone letter, so the offset can be spelled in more than
 * one way.
 */
private fun parseBlogTimestamp(value: String): Long {
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSX",
        "yyyy-MM-dd'T'HH:mm:ssX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ssZ"
    )

    for (pattern in patterns) {
        try {
            val formatter = SimpleDateFormat(pattern, Locale.US)
            // Strict parsing makes out-of-range fields fail and move on to the next pattern,
            // instead of rolling over into a different date.
            formatter.isLenient = false
            // The first pattern that parses returns straight from the function, and the remaining
            // patterns are not tried.
            formatter.parse(value)?.let { return it.time }
        } catch (_: Exception) {
            // Prova il formato successivo.
        }
    }

    // Reached only when every pattern fails. checkBlogUpdate catches this and falls back to the
    // cached timestamp.
    throw IllegalArgumentException("Formato data Blogger non riconosciuto: $value")
}

/**
 * Null, meaning no post time is known yet, shows "--". Otherwise the day/month/year is formatted
 * in the device's default time zone.
 */
private fun formatBlogUpdateDate(timestamp: Long?): String {
    if (timestamp == null) return "--"

    return SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(Date(timestamp))
}

/**
 * Runs the whole check on the IO dispatcher. Any exception in the fetch-and-parse block gives a
 * status built only from the cached timestamp, so the caller always gets a result.
 */
private suspend fun checkBlogUpdate(context: Context): BlogUpdateStatus {
    return withContext(Dispatchers.IO) {
        val prefs = context.getSharedPreferences(BLOG_UPDATE_PREFS, Context.MODE_PRIVATE)

        // A stored 0, which is also the default when the key is missing, is turned into null,
        // meaning no post time is known.
        val savedTimestamp = prefs
            .getLong(LAST_BLOG_POST_TIMESTAMP_KEY, 0L)
            .takeIf { it > 0L }

        try {
            // Ten-second connect and read timeouts limit how long the home page shows its initial
            // red state when the network stalls.
            val connection = URL(BLOG_FEED_URL).openConnection() as HttpURLConnection

            connection.requestMethod = "GET"
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.useCaches = false
            connection.setRequestProperty("User-Agent", "QuasaRaBlogApp/1.0")

            // Reading inputStream throws on an HTTP error status, which sends control to the
            // fallback branch below.
            val xml = connection.inputStream.bufferedReader().use {
                it.readText()
            }

            // Captures everything up to the next '<'. The greedy [^<]+ also takes any trailing
            // whitespace, so the captured group is trimmed before parsing.
            val publishedPattern =
                Pattern.compile("<published>\\s*([^<]+)\\s*</published>")

            val matcher = publishedPattern.matcher(xml)

            // A feed with no <published> element is treated like a network failure.
            if (!matcher.find()) {
                throw IllegalStateException("Data pubblicazione Blogger non trovata.")
            }

            val blogTimestamp = parseBlogTimestamp(matcher.group(1).trim())

            connection.disconnect()

            // The cache only moves forward. With saved = 1000 and feed = 900, 1000 is kept and
            // nothing is written; with feed = 1200, 1200 is stored and used. On the first run,
            // when nothing is saved, the feed value is stored.
            val newestValidTimestamp =
                if (savedTimestamp != null && blogTimestamp <= savedTimestamp) {
                    savedTimestamp
                } else {
                    prefs.edit().putLong(LAST_BLOG_POST_TIMESTAMP_KEY, blogTimestamp).apply()
                    blogTimestamp
                }

            // A difference below 86,400,000 ms means fresh. For example, a post 3 hours old gives
            // 10,800,000 ms and isUpdated = true.
            val ageMillis = System.currentTimeMillis() - newestValidTimestamp

            BlogUpdateStatus(
                isUpdated = ageMillis < BLOG_UPDATE_LIMIT_MILLIS,
                lastUpdateTimestamp = newestValidTimestamp
            )
        } catch (_: Exception) {
            // Feed non raggiungibile o non leggibile: si usa l'ultimo timestamp salvato.
            BlogUpdateStatus(
                isUpdated = savedTimestamp?.let {
                    // The same freshness rule applied to the cached value. With nothing cached the
                    // result is false.
                    System.currentTimeMillis() - it < BLOG_UPDATE_LIMIT_MILLIS
                } ?: false,
                lastUpdateTimestamp = savedTimestamp
            )
        }
    }
}

/**
 * Home screen: the search field, the freshness indicator and the menu buttons. Every navigation
 * goes through the callbacks, so this page never changes the page key itself.
 */
@Composable
fun HomePage(
    onCriptaClick: () -> Unit,
    onFrequenzeTvClick: () -> Unit,
    onCategorieClick: () -> Unit,
    onNewsOscureClick: () -> Unit,
    onTrasmissioniRecentiClick: () -> Unit,
    onPreferitiClick: () -> Unit,
    onImpostazioniClick: () -> Unit,
    onQuasaRaClick: () -> Unit,
    onCosaSiamoClick: () -> Unit,
    onAboutClick: () -> Unit,
    onTerminiClick: () -> Unit,
    onIndiceFrequenzeClick: () -> Unit,
    onSearchClick: (String) -> Unit
) {
    val context = LocalContext.current

    // Starts as not updated with no timestamp, so the first frames show the red label and "--"
    // until the background check finishes.
    val blogUpdateState = remember {
        mutableStateOf(
            BlogUpdateStatus(
                isUpdated = false,
                lastUpdateTimestamp = null
            )
        )
    }

    // A clock in Compose state. Reading it below makes the freshness label recompose whenever it
    // ticks.
    val nowState = remember {
        mutableStateOf(System.currentTimeMillis())
    }

    // Keyed on Unit, so it runs once each time HomePage enters composition. Returning to home from
    // any page triggers a new fetch.
    LaunchedEffect(Unit) {
        blogUpdateState.value = checkBlogUpdate(context)
    }

    // Updates the clock every minute until HomePage leaves composition and the effect is
    // cancelled. Without it, the label would stay green past the 24-hour limit until the next
    // fetch.
    LaunchedEffect(Unit) {
        while (true) {
            nowState.value = System.currentTimeMillis()
            delay(60L * 1000L)
        }
    }

    val lastUpdateTimestamp = blogUpdateState.value.lastUpdateTimestamp

    // Computed from the timestamp and the ticking clock, not from the status's isUpdated field, so
    // the label can turn red while the page is open.
    val isBlogUpdated = if (lastUpdateTimestamp == null) {
        false
    } else {
        nowState.value - lastUpdateTimestamp < BLOG_UPDATE_LIMIT_MILLIS
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF080808))
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.frequenze_oscure_logo_app),
            contentDescription = "Logo Frequenze Oscure",
            modifier = Modifier
                .size(210.dp, 210.dp)
                .padding(bottom = 8.dp),
            contentScale = ContentScale.Fit
        )

        Text(
            text = "FREQUENZE OSCURE",
            color = Color(0xFFE8E8E8),
            fontSize = 27.sp
        )

        Text(
            text = "BLOG APP",
            color = Color(0xFFBDBDBD),
            fontSize = 16.sp,
            modifier = Modifier.padding(bottom = 18.dp)
        )

        // Kept only while HomePage is composed. Navigating away and back clears the typed text.
        val searchQuery = remember { mutableStateOf("") }

        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            label = {
                Text(
                    text = "Cerca nel blog",
                    color = Color(0xFFE8E8E8)
                )
            },
            placeholder = {
                Text(
                    text = "Es. Argento, Sleepaway Camp, estate...",
                    color = Color(0xFFBDBDBD)
                )
            },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color(0xFFE8E8E8),
                unfocusedTextColor = Color(0xFFE8E8E8),
                cursorColor = Color(0xFFE8E8E8),
                focusedBorderColor = Color(0xFF9B0000),
                unfocusedBorderColor = Color(0xFF555555),
                focusedLabelColor = Color(0xFFE8E8E8),
                unfocusedLabelColor = Color(0xFF9E9E9E)
            )
        )

        HomeMenuButton(
            text = "🔍  CERCA"
        ) {
            // A blank or whitespace-only query does nothing. MainActivity trims again before
            // encoding it into the page key.
            val cleanQuery = searchQuery.value.trim()

            if (cleanQuery.isNotEmpty()) {
                onSearchClick(cleanQuery)
            }
        }

        // The color and text both follow isBlogUpdated, so the label and its color always switch
        // together.
        Text(
            text = if (isBlogUpdated) {
                "🟢  FREQUENZE AGGIORNATE"
            } else {
                "🔴  FREQUENZE NON AGGIORNATE"
            },
            color = if (isBlogUpdated) {
                Color(0xFF39D353)
            } else {
                Color(0xFFE53935)
            },
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 4.dp)
        )

        // Shows the last known date even when the label is red, or "--" when no timestamp is
        // known.
        Text(
            text = "Ultimo aggiornamento: ${formatBlogUpdateDate(blogUpdateState.value.lastUpdateTimestamp)}",
            color = Color(0xFF9E9E9E),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 14.dp)
        )

        // This button's click handler is empty.
        HomeMenuButton("🏠  HOME") {}

        // Each remaining button passes its callback straight through. The text and the target page
        // key are paired in MainActivity.
        HomeMenuButton("💀  ULTIMO ARTICOLO OSCURO", onNewsOscureClick)

        HomeMenuButton("📺  FREQUENZE IN TV", onFrequenzeTvClick)

        HomeMenuButton("📰  TRASMISSIONI RECENTI", onTrasmissioniRecentiClick)

        HomeMenuButton("🏷️  CATEGORIE", onCategorieClick)

        HomeMenuButton("🕸️  LA CRIPTA DI ZIO TIBIA", onCriptaClick)

        HomeMenuButton("⭐  ARTICOLI PREFERITI", onPreferitiClick)

        HomeMenuButton("📝  INDICE DELLE FREQUENZE", onIndiceFrequenzeClick)

        HomeMenuButton("🌑  FREQUENZE OSCURE", onQuasaRaClick)

        HomeMenuButton("🦇  COSA SIAMO?", onCosaSiamoClick)

        HomeMenuButton("📜  TERMINI DEL SERVIZIO", onTerminiClick)

        HomeMenuButton("⚙️  IMPOSTAZIONI", onImpostazioniClick)

        HomeMenuButton("ℹ️  ABOUT", onAboutClick)

        Text(
            text = "© 2026 Frequenze Oscure",
            color = Color(0xFF777777),
            fontSize = 12.sp,
            modifier = Modifier.padding(
                top = 25.dp,
                bottom = 10.dp
            )
        )
    }
}

/**
 * Static credits page. Its only behavior is the back button.
 */
@Composable
fun AboutPage(onBack: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF080808))
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Calls onBack, which MainActivity maps to the home key.
        Button(
            onClick = onBack,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 28.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF171717),
                contentColor = Color(0xFFE8E8E8)
            )
        ) {
            Text("← Torna alla Home")
        }

        Text(
            text = "ℹ️",
            fontSize = 48.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 4.dp)
        )

        Text(
            text = "ABOUT",
            color = Color(0xFFE8E8E8),
            fontSize = 26.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 34.dp)
        )

        Text(
            text = "🌑 FREQUENZE OSCURE 🌑",
            color = Color(0xFFE8E8E8),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 30.dp)
        )

        Text(
            text = "BLOG APP — BUILD 1.5 STABLE",
            color = Color(0xFFE8E8E8),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 34.dp)
        )

        Text(
            text = "Progetto completato con successo",
            color = Color(0xFFE8E8E8),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 34.dp)
        )

        Text(
            text = "Ideato da",
            color = Color(0xFFE8E8E8),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 22.dp)
        )

        Text(
            text = "🐶 Fido Verdi (Master)",
            color = Color(0xFFE8E8E8),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 34.dp)
        )

        Text(
            text = "Progettato e sviluppato da",
            color = Color(0xFFE8E8E8),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 22.dp)
        )

        Text(
            text = "🧑‍💻 Mario Verdi (Elite)",
            color = Color(0xFFE8E8E8),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 34.dp)
        )

        Text(
            text = "© 2026 Frequenze Oscure",
            color = Color(0xFF777777),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
        )
    }
}

/**
 * Static description page with two buttons that open external sites through ACTION_VIEW intents,
 * leaving the app's own WebView pages.
 */
@Composable
fun QuasaRaPage(onBack: () -> Unit) {
    // The composition context is used to start the external activities from the click lambdas.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF080808))
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Button(
            onClick = onBack,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 20.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF171717),
                contentColor = Color(0xFFE8E8E8)
            )
        ) {
            Text("← Torna alla Home")
        }

        Text(
            text = "🌑",
            fontSize = 45.sp,
            textAlign = TextAlign.Center
        )

        Text(
            text = "FREQUENZE OSCURE",
            color = Color(0xFFE8E8E8),
            fontSize = 26.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 20.dp)
        )

        Text(
            text = "Benvenuto nelle Frequenze Oscure.",
            color = Color(0xFFE8E8E8),
            fontSize = 17.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp)
        )

        Text(
            text = "Un angolo dedicato al cinema dell'orrore, ai thriller, ai gialli e a tutte quelle pellicole capaci di accompagnare le nostre notti più oscure.",
            color = Color(0xFFBDBDBD),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp)
        )

        Text(
            text = "Qui puoi entrare direttamente nel mondo di Frequenze Oscure, esplorare le recensioni, scoprire nuovi film, ascoltare le recensioni audio e seguire le novità del blog.",
            color = Color(0xFFBDBDBD),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp)
        )

        Text(
            text = "🕯️ Lascia accesa una sola luce. Il resto lo troverai qui dentro.",
            color = Color(0xFFE8E8E8),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp)
        )

        Text(
            text = "🌐 BLOG FREQUENZE OSCURE",
            color = Color(0xFFE8E8E8),
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 6.dp)
        )

        Text(
            text = "Entra nel blog e scopri recensioni, rubriche e contenuti di Frequenze Oscure.",
            color = Color(0xFF9E9E9E),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
        )

        HomeMenuButton(
            text = "🌐  VISITA IL BLOG"
        ) {
            // Hands the address to whichever installed app handles ACTION_VIEW for it.
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://night-reviews.example/")
                )
            )
        }

        Text(
            text = "🖥️ SITO / BLOG FREQUENZE OSCURE",
            color = Color(0xFFE8E8E8),
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp, bottom = 6.dp)
        )

        Text(
            text = "Visita il sito/blog alternativo di Frequenze Oscure.",
            color = Color(0xFF9E9E9E),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
        )

        HomeMenuButton(
            text = "🖥️  APRI IL SITO / BLOG"
        ) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://night-reviews-alt.example/")
                )
            )
        }
    }
}

/**
 * Stateless settings page. It shows the ambient values it is given and reports every change
 * through the callbacks, so MainActivity decides what happens to the state and the manager.
 */
@Composable
fun ImpostazioniPage(
    onBack: () -> Unit,
    onPreferitiClick: () -> Unit,
    ambientEnabled: Boolean,
    ambientVolume: Float,
    onAmbientEnabledChange: (Boolean) -> Unit,
    onAmbientVolumeChange: (Float) -> Unit,
    onAmbientReset: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF080808))
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Button(
            onClick = onBack,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 20.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF171717),
                contentColor = Color(0xFFE8E8E8)
            )
        ) {
            Text("← Torna alla Home")
        }

        Text(
            text = "⚙️",
            fontSize = 45.sp
        )

        Text(
            text = "IMPOSTAZIONI",
            color = Color(0xFFE8E8E8),
            fontSize = 26.sp,
            modifier = Modifier.padding(bottom = 20.dp)
        )

        Text(
            text = "🔊  SUONO AMBIENTALE",
            color = Color(0xFFE8E8E8),
            fontSize = 18.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
        )

        // The percentage is truncated, not rounded. For example, a volume of 0.157 shows as 15%.
        val volumePercent = (ambientVolume * 100).toInt()

        Text(
            text = if (ambientEnabled) {
                "🔊 ATTIVO"
            } else {
                "🔇 DISATTIVATO"
            },
            color = Color(0xFF9E9E9E),
            fontSize = 14.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
        )

        Text(
            text = "Volume: $volumePercent%",
            color = Color(0xFFE8E8E8),
            fontSize = 14.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 4.dp)
        )

        // Disabled while ambient sound is off. While dragging, every intermediate value is sent to
        // onAmbientVolumeChange, which MainActivity forwards to the manager each time.
        Slider(
            value = ambientVolume,
            onValueChange = onAmbientVolumeChange,
            valueRange = 0f..1f,
            enabled = ambientEnabled,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
        )

        // The label reflects the current state, and the click asks for the opposite value.
        HomeMenuButton(
            text = if (ambientEnabled) {
                "🔇  DISATTIVA SUONO AMBIENTALE"
            } else {
                "🔊  ATTIVA SUONO AMBIENTALE"
            }
        ) {
            onAmbientEnabledChange(!ambientEnabled)
        }

        // The reset button has no local logic. MainActivity re-reads the manager's values after
        // the reset.
        HomeMenuButton(
            text = "🔄  RESET SUONO AMBIENTALE",
            onClick = onAmbientReset
        )

        Text(
            text = "☀️ Maggio–Settembre  •  ❄️ Ottobre–Aprile",
            color = Color(0xFF777777),
            fontSize = 12.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 20.dp)
        )

        Text(
            text = "⭐  ARTICOLI PREFERITI",
            color = Color(0xFFE8E8E8),
            fontSize = 18.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
        )

        Text(
            text = "Visualizza, elimina o svuota gli articoli salvati.",
            color = Color(0xFF9E9E9E),
            fontSize = 14.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
        )

        // Leads to the same favorites page as the home menu. Its back button still returns to
        // home.
        HomeMenuButton(
            text = "⭐  GESTISCI ARTICOLI PREFERITI",
            onClick = onPreferitiClick
        )
    }
}

/**
 * Lists the stored favorites. The list is read into state once per entry into composition and
 * refreshed after each delete or clear, so the screen follows what is stored.
 */
@Composable
fun PreferitiPage(
    onBack: () -> Unit,
    onOpenArticle: (String) -> Unit
) {
    val context = LocalContext.current

    // Remembered without keys, so favorites saved elsewhere while this page stays composed appear
    // only after the page is left and entered again.
    val favoritesState = remember {
        mutableStateOf(loadFavoriteArticles(context))
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF080808))
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Button(
            onClick = onBack,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 20.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF171717),
                contentColor = Color(0xFFE8E8E8)
            )
        ) {
            Text("← Torna alla Home")
        }

        Text(
            text = "⭐ ARTICOLI PREFERITI",
            color = Color(0xFFE8E8E8),
            fontSize = 26.sp,
            modifier = Modifier.padding(bottom = 15.dp)
        )

        val favorites = favoritesState.value

        // An empty list shows only the message. The clear button and the list appear only when
        // there is at least one article.
        if (favorites.isEmpty()) {
            Text(
                text = "Nessun articolo salvato.",
                color = Color(0xFF9E9E9E),
                fontSize = 15.sp
            )
        } else {
            // Clears the stored favorites and sets the state straight to an empty list, without
            // reading the stored list again.
            Button(
                onClick = {
                    clearFavoriteArticles(context)
                    favoritesState.value = emptyList()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 15.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF171717),
                    contentColor = Color(0xFFE8E8E8)
                )
            ) {
                Text("🗑️ Svuota tutti i preferiti")
            }

            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // Items are keyed by URL. addFavoriteArticle keeps URLs unique in the stored list,
                // and LazyColumn needs distinct keys.
                items(favorites, key = { it.url }) { article ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFF171717)
                        ),
                        shape = RoundedCornerShape(18.dp)
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp)
                        ) {
                            // A blank image URL, including one that was missing from the stored
                            // JSON, hides the image and leaves only the text.
                            if (article.imageUrl.isNotBlank()) {
                                AsyncImage(
                                    model = article.imageUrl,
                                    contentDescription = article.title,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(135.dp)
                                        .clip(RoundedCornerShape(16.dp)),
                                    contentScale = ContentScale.Crop
                                )
                            }

                            Text(
                                text = article.title,
                                color = Color(0xFFE8E8E8),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(top = 10.dp, bottom = 6.dp)
                            )

                            // The URL text is the tap target that opens the article inside the app
                            // through the "preferito:" page key.
                            Text(
                                text = article.url,
                                color = Color(0xFF9E9E9E),
                                fontSize = 12.sp,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        onOpenArticle(article.url)
                                    }
                            )

                            // Removes the article and then reads the stored list again. This works
                            // at once because apply() has already updated the in-memory
                            // preferences.
                            Button(
                                onClick = {
                                    removeFavoriteArticle(context, article.url)
                                    favoritesState.value = loadFavoriteArticles(context)
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF9B0000),
                                    contentColor = Color(0xFFE8E8E8)
                                )
                            ) {
                                Text("🗑️ Elimina")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fixed list of category label pages. Each button sends a pre-encoded label URL, with %20 for
 * spaces, that MainActivity turns into a "categoria:" key.
 */
@Composable
fun CategoriePage(
    onBack: () -> Unit,
    onCategoriaClick: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF080808))
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Button(
            onClick = onBack,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 20.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF171717),
                contentColor = Color(0xFFE8E8E8)
            )
        ) {
            Text("← Torna alla Home")
        }

        Text(
            text = "🏷️",
            fontSize = 45.sp
        )

        Text(
            text = "CATEGORIE",
            color = Color(0xFFE8E8E8),
            fontSize = 26.sp,
            modifier = Modifier.padding(bottom = 15.dp)
        )

        // The URL is passed exactly as written and loaded by BloggerPage without further encoding.
        HomeMenuButton("🔪  GIALLI-THRILLER-SLASHER ITALIANI") {
            onCategoriaClick(
                "https://night-reviews.example/search/label/Gialli-Thriller-Slasher%20Italiani"
            )
        }

        HomeMenuButton("🪓  GIALLI-THRILLER-SLASHER STRANIERI") {
            onCategoriaClick(
                "https://night-reviews.example/search/label/Gialli-Thriller-Slasher%20Stranieri"
            )
        }

        HomeMenuButton("💀  HORROR ITALIANI") {
            onCategoriaClick(
                "https://night-reviews.example/search/label/Horror%20Italiani"
            )
        }

        HomeMenuButton("🩸  HORROR STRANIERI") {
            onCategoriaClick(
                "https://night-reviews.example/search/label/Horror%20Stranieri"
            )
        }

        HomeMenuButton("👽  HORROR FANTASCIENZA") {
            onCategoriaClick(
                "https://night-reviews.example/search/label/Horror%20Fantascienza"
            )
        }

        HomeMenuButton("🌊  HORROR BEACH MOVIE") {
            onCategoriaClick(
                "https://night-reviews.example/search/label/Horror%20Beach%20Movie"
            )
        }
    }
}

/**
 * Shared full-width dark button used by most pages. It centers a single text label in a Row.
 */
@Composable
fun HomeMenuButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp, horizontal = 0.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFF171717),
            contentColor = Color(0xFFE8E8E8)
        )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = text,
                fontSize = 15.sp
            )
        }
    }
}

/**
 * Shows a back button above a WebView that fills the remaining height. The url and the three flags
 * are read only inside the factory lambda, so they take effect only when the WebView is created.
 */
@Composable
fun BloggerPage(
    url: String,
    categoryPage: Boolean = false,
    searchPage: Boolean = false,
    newsOscure: Boolean = false,
    onBack: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF070707)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Button(
            onClick = onBack,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF171717),
                contentColor = Color(0xFFE8E8E8)
            )
        ) {
            Text("🏠  TORNA ALLA HOME")
        }

        // AndroidView has no update block here. A different url passed while this same view stays
        // in composition does not reload the page.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // The view starts fully transparent over a near-black background, and rgb(7,
                    // 7, 7) matches the surrounding column's 0xFF070707.
                    alpha = 0f
                    setBackgroundColor(android.graphics.Color.rgb(7, 7, 7))

                    // JavaScript and DOM storage are enabled because the loaded pages and the
                    // registered bridge object depend on scripts running.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.loadsImagesAutomatically = true
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = false

                    // Registered before loadUrl, because an injected interface object is visible
                    // only to pages loaded after it is added. Page scripts reach it as
                    // window.AndroidFavorites.
                    addJavascriptInterface(
                        FavoritesBridge(context),
                        "AndroidFavorites"
                    )

                    // The client receives the flags that tell a category, search or newsOscure
                    // page apart from an ordinary one.
                    webViewClient = BloggerWebViewClient(
                        newsOscure = newsOscure,
                        categoryPage = categoryPage,
                        searchPage = searchPage
                    )

                    // Loading is the last step, so every setting, the bridge and the client are in
                    // place when the first page starts.
                    loadUrl(url)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        )
    }
}

/**
 * Modal consent dialog. onDismissRequest does nothing, so back presses and taps outside the dialog
 * cannot close it, and only the two choice buttons end it.
 */
@Composable
fun CookieBanner(
    onAccept: () -> Unit,
    onContinueWithoutAccepting: () -> Unit,
    onPrivacyClick: () -> Unit
) {
    // The confirm and dismiss slots are left empty, and all the buttons sit in the text column, so
    // they stack vertically and scroll together with the message.
    AlertDialog(
        onDismissRequest = {},
        containerColor = Color(0xFF171717),
        title = {
            Text(
                text = "Informativa Cookie",
                color = Color(0xFFE8E8E8),
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Frequenze Oscure utilizza cookie e strumenti tecnici necessari al funzionamento delle pagine Blogger.\n\n" +
                            "Puoi accettare i cookie non necessari oppure continuare senza accettarli.\n\n" +
                            "Per maggiori informazioni consulta l'informativa privacy.",
                    color = Color(0xFFE0E0E0),
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.size(12.dp))

                // Calls onAccept, which in MainActivity stores true and hides the banner.
                Button(
                    onClick = onAccept,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF9B0000),
                        contentColor = Color.White
                    )
                ) {
                    Text("✅  Accetto cookie")
                }

                // Calls onContinueWithoutAccepting, which also hides the banner but stores false.
                TextButton(
                    onClick = onContinueWithoutAccepting,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        text = "➡️ Continua senza accettare",
                        color = Color(0xFFE8E8E8),
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Opens the privacy page without closing the dialog, so a choice is still needed
                // afterwards.
                TextButton(
                    onClick = onPrivacyClick,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        text = "🔒 Privacy Policy",
                        color = Color(0xFFBDBDBD),
                        textAlign = TextAlign.Center
                    )
                }
            }
        },
        confirmButton = {},
        dismissButton = {}
    )
}

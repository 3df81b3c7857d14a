package com.quasara.blogapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.quasara.blogapp.ui.theme.QuasaRaBlogAppTheme

class MainActivity : ComponentActivity() {
    private lateinit var ambientSoundManager: AmbientSoundManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The manager must exist before setContent, because the remember blocks below read its
        // enabled and volume values to seed their state.
        ambientSoundManager = AmbientSoundManager(this)
        ambientSoundManager.start()
        setContent {
            QuasaRaBlogAppTheme {
                // Compose state mirrors the manager. Each change callback below writes to both, so
                // the settings screen and the audio stay in step.
                var soundEnabled by remember { mutableStateOf(ambientSoundManager.enabled) }
                var volume by remember { mutableStateOf(ambientSoundManager.volume) }
                // Consent is read from preferences only on first composition; after that only
                // consentGiven drives the banner. Mode 0 is MODE_PRIVATE.
                var consentGiven by remember {
                    mutableStateOf(
                        getSharedPreferences("frequenze_oscure_cookie_consent", 0)
                            .getBoolean("consent_given", false)
                    )
                }
                // Page key, optionally followed by a payload after ':'
                var currentPage by remember { mutableStateOf("home") }
                when {
                    currentPage == "home" -> HomePage(
                        onCriptaClick = { currentPage = "cripta" },
                        onTvClick = { currentPage = "frequenze_tv" },
                        onCategorieClick = { currentPage = "categorie" },
                        onTopTenClick = { currentPage = "news_oscure" },
                        onChillClick = { currentPage = "trasmissioni_recenti" },
                        onPreferitiClick = { currentPage = "preferiti" },
                        onSettingsClick = { currentPage = "impostazioni" },
                        onCosaClick = { currentPage = "frequenze_oscure" },
                        onCosaSiamoClick = { currentPage = "cosa_siamo" },
                        onAboutClick = { currentPage = "about" },
                        onPrivacyClick = { currentPage = "termini" },
                        onIndiceClick = { currentPage = "indice_frequenze" },
                        onSearchSubmit = { searchQuery ->
                            currentPage = "ricerca:${Uri.encode(searchQuery.trim())}"
                        }
                    )
                    // The prefix branches come after the exact keys. A payload page such as
                    // "ricerca:..." never equals a fixed key, so the order of the branches does
                    // not change which page shows.
                    currentPage.startsWith("ricerca:") -> {
                        // The key stores the query URL-encoded, so decode it before building the
                        // search URL and encode it again for the q parameter. For example, "notte
                        // fonda" travels as "notte%20fonda".
                        val searchQuery = Uri.decode(currentPage.removePrefix("ricerca:"))
                        val bloggerSearchUrl = "https://radio-blog.example/search?q=${Uri.encode(searchQuery)}"
                        BloggerPage(
                            url = bloggerSearchUrl,
                            showSortBar = false,
                            startInManualMode = true,
                            onBackHome = { currentPage = "home" }
                        )
                    }
                    currentPage == "cripta" -> BloggerPage(
                        url = "https://radio-blog.example/p/la-cripta-dello-zio-tibia.html",
                        showSortBar = false,
                        onBackHome = { currentPage = "home" }
                    )
                    currentPage == "frequenze_tv" -> BloggerPage(
                        url = "https://radio-blog.example/p/frequenze-in-tv.html",
                        showSortBar = false,
                        onBackHome = { currentPage = "home" }
                    )
                    currentPage == "news_oscure" -> BloggerPage(
                        url = "https://radio-blog.example/p/frequenze-top-10.html",
                        showSortBar = false,
                        canGoMenu = true,
                        onBackHome = { currentPage = "home" }
                    )
                    currentPage == "trasmissioni_recenti" -> BloggerPage(
                        url = "https://radio-blog.example/p/frequenze-top-10.html",
                        showSortBar = false,
                        onBackHome = { currentPage = "home" }
                    )
                    currentPage == "preferiti" -> PreferitiPage(
                        onBackHome = { currentPage = "home" },
                        onOpenFavorite = { url ->
                            currentPage = "preferito:$url"
                        }
                    )
                    currentPage.startsWith("preferito:") -> {
                        // removePrefix strips only the leading "preferito:", so the colon inside
                        // "https:" in the payload stays in the URL.
                        val favoriteUrl = currentPage.removePrefix("preferito:")
                        BloggerPage(
                            url = favoriteUrl,
                            showSortBar = false,
                            onBackHome = { currentPage = "preferiti" }
                        )
                    }
currentPage == "impostazioni" ->
    ImpostazioniPage(
        onBackHome       = { currentPage = "home" },
        onBackPreferiti  = { currentPage = "preferiti" },
        soundEnabled     = soundEnabled,
        volume           = volume,
        onSoundEnabledChange = { enabled: Boolean ->
            soundEnabled = enabled
            ambientSoundManager.enabled = enabled
        },
        onVolumeChange   = { newVolume: Float ->
            volume = newVolume
            ambientSoundManager.volume = newVolume
        },
        onReset          = {
            ambientSoundManager.reset()
            soundEnabled = ambientSoundManager.enabled
            volume       = ambientSoundManager.volume
        }
    )

                    currentPage == "cosa_siamo" -> BloggerPage(
                        url = "https://radio-blog.example/p/cosa-siamo.html",
                        showSortBar = false,
                        onBackHome = { currentPage = "home" }
                    )
                    currentPage == "termini" -> BloggerPage(
                        url = "https://radio-blog.example/p/termini-del-bog.html?m=1",
                        showSortBar = false,
                        onBackHome = { currentPage = "home" }
                    )
                    currentPage == "about" ->       AboutPage(onBackHome = { currentPage = "home" })
                    currentPage == "frequenze_oscure" -> QuasaRaPage(onBackHome = { currentPage = "home" })
                    currentPage == "indice_frequenze" -> {
                        BloggerPage(
                            url = "https://radio-blog.example/p/indice-delle-frequenze.html",
                            showSortBar = false,
                            onBackHome = { currentPage = "home" }
                        )
                    }
                    currentPage == "categorie" -> CategoriePage(
                        onBackHome = { currentPage = "home" },
                        onOpenCategory = { categoryUrl ->
                            currentPage = "categoria:$categoryUrl"
                        }
                    )
                    currentPage.startsWith("categoria:") -> {
                        // As with favourites, only the leading "categoria:" is removed, and the
                        // rest is passed on as the category URL.
                        val categoryUrl = currentPage.removePrefix("categoria:")
                        BloggerPage(
                            url = categoryUrl,
                            showSortBar = true,
                            onBackHome = { currentPage = "categorie" }
                        )
                    }
                }
                // The banner is composed after the page, so it draws over whichever page is
                // showing until consentGiven becomes true.
                if (!consentGiven) {
                    CookieBanner(
                        onAccept = {
                            getSharedPreferences("frequenze_oscure_cookie_consent", 0)
                                .edit().putBoolean("consent_given", true).apply()
                            consentGiven = true
                        },
                        onReject = {
                            getSharedPreferences("frequenze_oscure_cookie_consent", 0)
                                .edit().putBoolean("consent_given", true).apply()
                            consentGiven = true
                        },
                        onInfo = {
                            try {
                                // startActivity throws ActivityNotFoundException when no app can
                                // open the link; the catch keeps the banner on screen in that
                                // case.
                                startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://radio-blog.example/p/privacy-policy.html")))
                            } catch (e: Exception) {}
                        }
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        // Release the manager before super.onDestroy, while the activity is still valid.
        ambientSoundManager.release()
        super.onDestroy()
    }
}

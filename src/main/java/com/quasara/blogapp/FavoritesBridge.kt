/*
 * Lets JavaScript in a WebView save, remove and check favorite articles. Each input is trimmed
 * before it is passed to the shared favorites helpers.
 */
package com.quasara.blogapp

import android.content.Context
import android.webkit.JavascriptInterface

class FavoritesBridge(private val context: Context) {

    @JavascriptInterface
    fun salvaPreferito(title: String?, url: String?, imageUrl: String?) {
        // A null or blank URL is ignored, because favorites are matched only by URL.
        val cleanUrl = url?.trim().orEmpty()
        if (cleanUrl.isBlank()) return

        addFavoriteArticle(
            context,
            FavoriteArticle(
                title = title?.trim().orEmpty().ifBlank { "Articolo senza titolo" },
                url = cleanUrl,
                imageUrl = imageUrl?.trim().orEmpty()
            )
        )
    }

    @JavascriptInterface
    fun rimuoviPreferito(url: String?) {
        val cleanUrl = url?.trim().orEmpty()
        if (cleanUrl.isBlank()) return
        removeFavoriteArticle(context, cleanUrl)
    }

    @JavascriptInterface
    fun isPreferito(url: String?): Boolean {
        val cleanUrl = url?.trim().orEmpty()
        if (cleanUrl.isBlank()) return false
        // Only the trimmed URL is compared, so the same link still counts as saved whatever its
        // title.
        return loadFavoriteArticles(context).any { it.url == cleanUrl }
    }
}

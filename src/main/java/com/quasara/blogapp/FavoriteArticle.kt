/*
 * Holds one saved article's title, link and image link, compared by value.
 */
package com.quasara.blogapp

data class FavoriteArticle(
    val title: String,
    val url: String,
    val imageUrl: String
)

/*
 * A zero-argument action that passes the stored article's url to onOpenArticle each time it is
 * invoked.
 */
package com.quasara.blogapp

class OpenFavoriteArticle(

    private val onOpenArticle: (String) -> Unit,
    private val article: FavoriteArticle

) : () -> Unit {

    override fun invoke() {

        onOpenArticle(
            article.url
        )
    }
}

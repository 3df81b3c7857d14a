/*
 * An action that removes the article by url, then reloads the whole list into preferiti. The order
 * matters: reloading first would still include the article.
 */
package com.quasara.blogapp

import android.content.Context
import androidx.compose.runtime.MutableState

class RemoveFavoriteAction(

    private val context: Context,

    private val article: FavoriteArticle,

    private val preferiti:

        MutableState<
            List<FavoriteArticle>
        >

) : () -> Unit {

    override fun invoke() {

        removeFavoriteArticle(

            context,

            article.url
        )

        preferiti.value =

            loadFavoriteArticles(
                context
            )
    }
}

/*
 * Renders a favorite article's title as Compose Text inside a Row, prefixed with a star and two
 * spaces.
 */
package com.quasara.blogapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class FavoriteArticleTitle(

    private val article: FavoriteArticle

) {

    @Composable
    fun RowScope.Content() {

        Text(

            text =

                "⭐  " +

                article.title
        )
    }
}

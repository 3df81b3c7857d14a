/*
 * Wraps the given composable content in MaterialTheme with its default colors, typography and
 * shapes.
 */
package com.quasara.blogapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun QuasaRaBlogAppTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}

/*
 * Keeps fixed Compose content in an object, so each lambda is created once and the same instance
 * is handed to screens on every recomposition. None of them reads state, so each always draws the
 * same label. Screens pass them as slot arguments.
 */
package com.quasara.blogapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * Composable lambdas without captured state, shared by the MainActivity screens.
 */
object ComposableSingletonsMainActivity {
    /**
     * Both empty lambdas draw nothing, for slots that need content when none is shown.
     */
    val emptyBody: @Composable () -> Unit = {}

    val emptyBodyAlt: @Composable () -> Unit = {}

    /**
     * The color is ARGB hex: the leading FF makes it opaque, and the equal channels give a light
     * gray.
     */
    val cookieTitle: @Composable () -> Unit = {
        Text("💀 Cookie e privacy", color = Color(0xFFE8E8E8), fontSize = 22.sp)
    }

    /**
     * The RowScope receiver matches the content parameter of Material3 buttons, so this can be
     * passed as a button body.
     */
    val acceptButtonText: @Composable RowScope.() -> Unit = {
        Text("ACCETTA", fontSize = 14.sp)
    }

    val skipButtonText: @Composable RowScope.() -> Unit = {
        Text("CONTINUA SENZA ACCETTARE", color = Color(0xFFBDBDBD), fontSize = 13.sp)
    }

    val privacyButtonText: @Composable RowScope.() -> Unit = {
        Text("INFORMATIVA PRIVACY", color = Color(0xFFBDBDBD), fontSize = 13.sp)
    }

    val searchPlaceholderLabel: @Composable () -> Unit = {
        Text("Cerca negli articoli")
    }

    val searchHint: @Composable () -> Unit = {
        Text("🔍 Scrivi il titolo o una parola...")
    }

    /**
     * Only this HOME label sets centered alignment and a 14 sp size. The other HOME lambdas use
     * Text defaults.
     */
    val homeButtonCentered: @Composable RowScope.() -> Unit = {
        Text("🔙 HOME", fontSize = 14.sp, textAlign = TextAlign.Center)
    }

    val homeButton: @Composable RowScope.() -> Unit = {
        Text("🔙 HOME")
    }

    val homeButtonSecond: @Composable RowScope.() -> Unit = {
        Text("🔙 HOME")
    }

    val homeButtonThird: @Composable RowScope.() -> Unit = {
        Text("🔙 HOME")
    }

    val clearFavoritesButton: @Composable RowScope.() -> Unit = {
        Text("🧹 SVUOTA TUTTI I PREFERITI")
    }

    val deleteButton: @Composable RowScope.() -> Unit = {
        Text("🗑️ ELIMINA")
    }

    val homeButtonFourth: @Composable RowScope.() -> Unit = {
        Text("🔙 HOME")
    }

    val backButton: @Composable RowScope.() -> Unit = {
        Text("🔙 INDIETRO")
    }
}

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
     * The annotation fixes the JVM getter name, so renaming the Kotlin property leaves that name
     * unchanged. Callers compiled against the JVM name break if the annotation string is edited,
     * so keep it when renaming.
     */
    @get:JvmName("getLambda\$1455210272\$app")
    val emptyBody: @Composable () -> Unit = {}

    /**
     * This is a separate value from emptyBody, though both render nothing, so either can change
     * without affecting the other.
     */
    @get:JvmName("getLambda\$_1977923422\$app")
    val emptyBodyAlt: @Composable () -> Unit = {}

    @get:JvmName("getLambda\$_1116089820\$app")
    val cookieTitle: @Composable () -> Unit = {
        Text("\ud83d\udc80 Cookie e privacy", color = Color(0xFFE8E8E8), fontSize = 22.sp)
    }

    /**
     * The RowScope receiver lets this be passed directly as Material3 Button content, whose slot
     * takes a RowScope lambda.
     */
    @get:JvmName("getLambda\$486441803\$app")
    val acceptButtonText: @Composable RowScope.() -> Unit = {
        Text("ACCETTA", fontSize = 14.sp)
    }

    @get:JvmName("getLambda\$_353481704\$app")
    val skipButtonText: @Composable RowScope.() -> Unit = {
        Text("CONTINUA SENZA ACCETTARE", color = Color(0xFFBDBDBD), fontSize = 13.sp)
    }

    @get:JvmName("getLambda\$1620410255\$app")
    val privacyButtonText: @Composable RowScope.() -> Unit = {
        Text("INFORMATIVA PRIVACY", color = Color(0xFFBDBDBD), fontSize = 13.sp)
    }

    @get:JvmName("getLambda\$_467260449\$app")
    val searchPlaceholderLabel: @Composable () -> Unit = {
        Text("Cerca negli articoli")
    }

    @get:JvmName("getLambda\$_1886584480\$app")
    val searchHint: @Composable () -> Unit = {
        Text("\ud83d\udd0d Scrivi il titolo o una parola...")
    }

    @get:JvmName("getLambda\$_409805418\$app")
    val homeButtonCentered: @Composable RowScope.() -> Unit = {
        Text("\ud83d\udd19 HOME", fontSize = 14.sp, textAlign = TextAlign.Center)
    }

    /**
     * The four HOME labels render the same text but are independent values, so editing one changes
     * only the screens that use it.
     */
    @get:JvmName("getLambda\$944456835\$app")
    val homeButton: @Composable RowScope.() -> Unit = {
        Text("\ud83d\udd19 HOME")
    }

    @get:JvmName("getLambda\$255225621\$app")
    val homeButtonSecond: @Composable RowScope.() -> Unit = {
        Text("\ud83d\udd19 HOME")
    }

    @get:JvmName("getLambda\$990600612\$app")
    val homeButtonThird: @Composable RowScope.() -> Unit = {
        Text("\ud83d\udd19 HOME")
    }

    @get:JvmName("getLambda\$_278811832\$app")
    val clearFavoritesButton: @Composable RowScope.() -> Unit = {
        Text("\ud83e\uddf9 SVUOTA TUTTI I PREFERITI")
    }

    @get:JvmName("getLambda\$_2054397208\$app")
    val deleteButton: @Composable RowScope.() -> Unit = {
        Text("\ud83d\uddd1\ufe0f ELIMINA")
    }

    @get:JvmName("getLambda\$_2037444083\$app")
    val homeButtonFourth: @Composable RowScope.() -> Unit = {
        Text("\ud83d\udd19 HOME")
    }

    @get:JvmName("getLambda\$1207896978\$app")
    val backButton: @Composable RowScope.() -> Unit = {
        Text("\ud83d\udd19 INDIETRO")
    }
}

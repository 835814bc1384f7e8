/*
 * Checks how game Text becomes Compose text: toAnnotatedString flattens a text and its siblings,
 * with translatable parts resolved, into one string whose spans take the parent's style unless a
 * child sets its own. It also checks that toSpanStyle maps only the attributes a Style sets, and
 * that toColor maps each colour formatting and null.
 */
package dev.zalrebex.composite.i18n

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_5251
import net.minecraft.class_8828
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ComponentExtTest {
    @Test
    fun `a text with a translatable part and styled siblings keeps its string and spans`() {
        val steve = class_2561(class_8828("Steve"), class_2583(color = class_5251(0x0000FF)))
        val joined = class_2561.method_43469("multiplayer.player.joined", steve)
        val text = class_2561(
            class_8828("a"), class_2583(color = class_5251(0xFF0000), bold = true),
            listOf(class_2561(class_8828("b"), class_2583(color = class_5251(0x0000FF))), joined)
        )

        // "a" is red and bold over 0 to 1. "b" is blue but keeps the parent's bold, over 1 to 2.
        // joined has the default style, so it takes red bold over the 21 chars of "Steve joined
        // the game", from 2 to 23. Steve's own blue inside the argument gives no span.
        val red = SpanStyle(color = Color(0xFFFF0000), fontWeight = FontWeight.Bold)
        val blueBold = SpanStyle(color = Color(0xFF0000FF), fontWeight = FontWeight.Bold)
        assertEquals(
            listOf(
                AnnotatedString.Range(red, 0, 1),
                AnnotatedString.Range(blueBold, 1, 2),
                AnnotatedString.Range(red, 2, 23)
            ),
            text.toAnnotatedString().spanStyles
        )
        assertEquals("abSteve joined the game", text.toAnnotatedString().text)
    }

    @Test
    fun `a style gives only the attributes it sets and keeps both decorations`() {
        // A default Style sets nothing, so the result equals an empty SpanStyle.
        assertEquals(SpanStyle(), class_2583().toSpanStyle())
        assertEquals(
            TextDecoration.combine(listOf(TextDecoration.Underline, TextDecoration.LineThrough)),
            class_2583(underlined = true, strikethrough = true).toSpanStyle().textDecoration
        )
    }

    @Test
    fun `each colour formatting gives its opaque colour`() {
        val colours = listOf(
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
        )
        // Each 24-bit value gets a 0xFF alpha, in the order the enum lists its entries.
        assertEquals(colours.map { Color(0xFF000000 or it.toLong()) }, class_124.entries.map { it.toColor() })
        // A null receiver gives null.
        assertNull(null.toColor())
    }
}

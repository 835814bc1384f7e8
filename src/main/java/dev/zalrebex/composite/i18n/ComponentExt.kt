/*
 * Converts text components into Compose AnnotatedStrings, and component styles and formatting
 * codes into Compose SpanStyles and Colors. toAnnotatedString walks the component tree
 * depth-first. Each node's style is merged over the style it inherits, its own contents are
 * appended under that merged style, and then every sibling recurses with the merged style.
 * toSpanStyle builds its result by collecting one modifier per set style property and folding them
 * onto an empty SpanStyle.
 */
package dev.zalrebex.composite.i18n

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2588
import net.minecraft.class_8828

fun class_2561.toAnnotatedString(): AnnotatedString =
    buildAnnotatedString {
        appendComponent(this@toAnnotatedString)
    }

private fun AnnotatedString.Builder.appendComponent(
    component: class_2561,
    inheritedStyle: SpanStyle = SpanStyle()
) {
    // With merge, fields set in the component's own style take priority over inheritedStyle.
    val newStyle = inheritedStyle.merge(component.method_10866().toSpanStyle())

    withStyle(newStyle) {
        // Contents are matched by type. class_8828 appends comp_737() directly. class_2588
        // rebuilds a component from method_11022() and the spread method_11023() array and appends
        // its string. Any other contents append the string of component.method_27662().
        when (val contents = component.method_10851()) {
            is class_8828 -> {
                append(contents.comp_737())
            }
            is class_2588 -> {
                append(
                    class_2561.method_43469(contents.method_11022(), *contents.method_11023()).string
                )
            }
            else -> {
                append(component.method_27662().string)
            }
        }
    }

    // Siblings come after this node's own text and inherit newStyle, so any property a sibling
    // leaves unset keeps its parent's value.
    component.method_10855().forEach { sibling ->
        appendComponent(sibling, newStyle)
    }
}

fun class_2583.toSpanStyle(): SpanStyle = run {
    val styleMods = mutableListOf<SpanStyle.() -> SpanStyle>()

    // Color(Int) reads the top byte as alpha, so an RGB value such as 0xFF5555 would be fully
    // transparent; copy(alpha = 1f) makes it opaque.
    method_10973()?.let { c ->
        styleMods += { copy(color = Color(c.method_27716()).copy(alpha = 1f)) }
    }
    if (method_10984()) {
        styleMods += { copy(fontWeight = FontWeight.Bold) }
    }
    if (method_10966()) {
        styleMods += { copy(fontStyle = FontStyle.Italic) }
    }
    if (method_10965()) {
        styleMods += { copy(textDecoration = TextDecoration.Underline) }
    }
    if (method_10986()) {
        // Underline is added before this step, so if both flags are set, plus yields Underline and
        // LineThrough together instead of replacing one with the other.
        styleMods += { copy(textDecoration = textDecoration?.plus(TextDecoration.LineThrough) ?: TextDecoration.LineThrough) }
    }

    // If no flags are set, the result is a bare SpanStyle(), and merging it leaves the inherited
    // style unchanged.
    styleMods.fold(SpanStyle()) { acc, apply -> acc.apply() }
}

/**
 * Any constant not listed, and null, map to null. The trailing copy(alpha = 1f) is needed because
 * these Int literals carry zero alpha.
 */
fun class_124?.toColor(): Color? = when (this) {
    class_124.field_1074 -> Color(0x000000)
    class_124.field_1058 -> Color(0x0000AA)
    class_124.field_1077 -> Color(0x00AA00)
    class_124.field_1062 -> Color(0x00AAAA)
    class_124.field_1079 -> Color(0xAA0000)
    class_124.field_1064 -> Color(0xAA00AA)
    class_124.field_1065 -> Color(0xFFAA00)
    class_124.field_1080 -> Color(0xAAAAAA)
    class_124.field_1063 -> Color(0x555555)
    class_124.field_1078 -> Color(0x5555FF)
    class_124.field_1060 -> Color(0x55FF55)
    class_124.field_1075 -> Color(0x55FFFF)
    class_124.field_1061 -> Color(0xFF5555)
    class_124.field_1076 -> Color(0xFF55FF)
    class_124.field_1054 -> Color(0xFFFF55)
    class_124.field_1068 -> Color(0xFFFFFF)
    else -> null
}?.copy(alpha = 1f)

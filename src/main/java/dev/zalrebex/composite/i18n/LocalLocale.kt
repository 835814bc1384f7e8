/*
 * Composition local whose default is client field_1690.field_1883, or "en_us" when null.
 */
package dev.zalrebex.composite.i18n

import androidx.compose.runtime.compositionLocalOf
import net.minecraft.class_310

val LocalLocale = compositionLocalOf { class_310.method_1551().field_1690.field_1883 ?: "en_us" }

package dev.zalrebex.composite.skia

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The SkiaSurface that the hosting ComposeGui draws through.
 */
val LocalSkiaSurface = staticCompositionLocalOf<SkiaSurface> { error("No SkiaSurface provided") }

/*
 * Lets Compose paint with Skia's OpenGL backend straight into whatever framebuffer the game has
 * bound, on top of the game's own GUI. One DirectContext lives until close, while the render
 * target and surface are rebuilt lazily when resize changes the size or a different framebuffer is
 * bound. render flushes the game's queue, resets Skia's GL state, hands the canvas to the caller
 * and submits the result.
 */
package dev.zalrebex.composite.skia

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.asComposeCanvas
import net.minecraft.class_332
import org.jetbrains.skia.BackendRenderTarget
import org.jetbrains.skia.ColorSpace
import org.jetbrains.skia.DirectContext
import org.jetbrains.skia.FramebufferFormat
import org.jetbrains.skia.Surface
import org.jetbrains.skia.SurfaceColorFormat
import org.jetbrains.skia.SurfaceOrigin
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL30

/**
 * Draws with Skia's OpenGL backend on the framebuffer that is bound when render is called, on
 * top of what the game drew. No GL work happens until the first render.
 */
class SkiaSurface {
    /**
     * render builds the target at these sizes, so resize must run with the real pixel size before
     * the first render.
     */
    private var width = 0
    private var height = 0
    /**
     * GL object ids are never negative, so the first render always records the binding and builds
     * a surface.
     */
    private var framebuffer = -1

    private var context: DirectContext? = null
    private var target: BackendRenderTarget? = null
    private var surface: Surface? = null

    /** Takes the framebuffer's size in pixels; an unchanged size keeps the current surface. */
    fun resize(width: Int, height: Int) {
        if (width == this.width && height == this.height) return
        this.width = width
        this.height = height
        closeSurface()
    }

    fun render(graphics: class_332, block: (Canvas) -> Unit) {
        // What the game queued is drawn first, so the Compose output lies on top of it.
        graphics.method_51452()

        // Created once, on the first render, so a SkiaSurface can be constructed before any GL
        // context is current.
        val context = context ?: DirectContext.makeGL().also { context = it }
        // The game changes GL state behind Skia's back.
        context.resetGLAll()

        // A surface is tied to one framebuffer id, so a new binding drops it and the lines below
        // rebuild it for that id.
        val bound = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING)
        if (bound != framebuffer) {
            closeSurface()
            framebuffer = bound
        }
        val surface = surface ?: run {
            // 0 samples and 8 stencil bits, over the currently bound framebuffer in RGBA8.
            val target = BackendRenderTarget.makeGL(width, height, 0, 8, bound, FramebufferFormat.GR_GL_RGBA8)
            this.target = target
            Surface.makeFromBackendRenderTarget(
                context, target, SurfaceOrigin.BOTTOM_LEFT, SurfaceColorFormat.RGBA_8888, ColorSpace.sRGB
            )!!.also { surface = it }
        }

        block(surface.canvas.asComposeCanvas())
        // Sends Skia's queued GL work now, before the game carries on drawing with the same
        // context.
        surface.flushAndSubmit()
    }

    /** Frees Skia's GL context and surface; a later render makes them anew. */
    fun close() {
        closeSurface()
        context?.close()
        context = null
    }

    private fun closeSurface() {
        surface?.close()
        target?.close()
        surface = null
        target = null
    }
}

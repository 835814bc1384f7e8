// Stand-in for Minecraft 1.21's Screen (class_437), DrawContext (class_332) and RenderTickCounter
// (class_9779): the members that the library overrides and calls, with the game's default answers.
package net.minecraft

import org.lwjgl.glfw.GLFW

open class class_437(title: class_2561) {
    internal fun init() = method_25426()

    protected open fun method_25426() {}

    open fun method_25419() {
        class_310.method_1551().method_1507(null)
    }

    /** Removed: called when the screen is closed or replaced. */
    open fun method_25432() {}

    open fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {}

    open fun method_25402(mouseX: Double, mouseY: Double, button: Int) = false

    open fun method_25406(mouseX: Double, mouseY: Double, button: Int) = false

    open fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double) = false

    /**
     * The game's Screen also moves focus on Tab and the arrow keys; this stub handles only Escape.
     */
    open fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode != GLFW.GLFW_KEY_ESCAPE) return false
        method_25419()
        return true
    }

    open fun method_16803(keyCode: Int, scanCode: Int, modifiers: Int) = false
}

class class_332 {
    /** Draws the GUI queued so far; the stand-in queues none. */
    fun method_51452() {}
}

class class_9779(private val tickDelta: Float) {
    fun method_60638() = tickDelta
}

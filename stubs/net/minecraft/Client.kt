// Stand-in for Minecraft 1.21's client (class_310 MinecraftClient), its window (class_1041), keyboard
// (class_309) and options (class_315), under the intermediary names that the game has at run time.
// Not the game: it opens a real GLFW window with an OpenGL context and does no more than the library calls.
package net.minecraft

import org.lwjgl.glfw.GLFW
import org.lwjgl.opengl.GL

class class_310 {
    val field_1774 = class_309()
    val field_1690 = class_315()
    private val window = class_1041()

    /** The open screen, null when none is. */
    var field_1755: class_437? = null

    init {
        instance = this
    }

    fun method_22683() = window

    /**
     * Here null just leaves no screen open, while the game opens its title screen when no world is
     * loaded.
     */
    fun method_1507(screen: class_437?) {
        field_1755?.method_25432()
        field_1755 = screen
        screen?.init()
    }

    companion object {
        private lateinit var instance: class_310

        fun method_1551() = instance
    }
}

class class_1041 {
    private val handle: Long

    init {
        check(GLFW.glfwInit()) { "GLFW did not start" }
        handle = GLFW.glfwCreateWindow(854, 480, "Minecraft", 0L, 0L)
        check(handle != 0L) { "GLFW opened no window" }
        GLFW.glfwMakeContextCurrent(handle)
        GL.createCapabilities()
    }

    fun method_4490() = handle

    private fun framebufferSize(): Pair<Int, Int> {
        val width = IntArray(1)
        val height = IntArray(1)
        GLFW.glfwGetFramebufferSize(handle, width, height)
        return width[0] to height[0]
    }

    fun method_4489() = framebufferSize().first

    fun method_4506() = framebufferSize().second

    /** The automatic GUI scale: the largest n at which the framebuffer divided by n is still at least 320×240. */
    fun method_4495(): Double {
        // This always gives the automatic scale; the game's own scale also honours the player's
        // GUI scale option.
        val (width, height) = framebufferSize()
        var scale = 1
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++
        return scale.toDouble()
    }
}

class class_309 {
    private val gameThread = Thread.currentThread()
    private var clipboard = ""

    fun method_1460() = clipboard

    fun method_1455(text: String) {
        check(Thread.currentThread() == gameThread)
        clipboard = text
    }
}

class class_315 {
    /** The language code. */
    var field_1883 = "en_us"
}

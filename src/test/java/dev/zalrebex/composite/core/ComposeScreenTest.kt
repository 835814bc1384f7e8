/*
 * Drives ComposeScreen, ComposeGui and ComposeHud end to end on the real GLFW window and GL
 * context owned by the companion's client. The tests check pixels read back from the framebuffer,
 * pointer and key routing, characters sent through the installed char callback, the clipboard and
 * the language. The helpers open a screen through method_1507 and draw a frame, keep drawing until
 * a condition holds, read a pixel, call the current char callback, and press and release keys as
 * the game does. All tests share one client and window, so most of them end by closing their
 * screen.
 */
package dev.zalrebex.composite.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import dev.zalrebex.composite.i18n.LocalLocale
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_9779
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import org.lwjgl.glfw.GLFWCharCallback
import org.lwjgl.opengl.GL11

class ComposeScreenTest {
    companion object {
        /**
         * A single client for the whole class: its construction opens the window and sets the
         * static instance that method_25419 reaches through method_1551.
         */
        val client = class_310()
        val window = client.method_22683().method_4490()
    }

    /** Opens the screen as a mod does and draws one frame, as the game does. */
    private fun open(content: @androidx.compose.runtime.Composable () -> Unit) =
        ComposeScreen(content = content).also { client.method_1507(it); it.frame() }

    /**
     * No buffer swap happens here, so pixel() reads the back buffer that was just drawn.
     */
    private fun ComposeScreen.frame(mouseX: Int = 0, mouseY: Int = 0) {
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT)
        method_25394(class_332(), mouseX, mouseY, 0f)
    }

    private fun ComposeScreen.until(condition: () -> Boolean) {
        // The loop gives up after 5 s; each pass sleeps 10 ms and draws a frame so that Compose's
        // pending work can run.
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) { assertTrue(System.currentTimeMillis() < deadline); Thread.sleep(10); frame() }
    }

    /** The colour at a framebuffer pixel counted from the top left, as 0xRRGGBB. */
    private fun pixel(x: Int, y: Int): Int {
        val rgba = IntArray(1)
        // GL counts rows from the bottom, so y is flipped: with a height of 480, y = 60 reads row
        // 419.
        GL11.glReadPixels(x, client.method_22683().method_4506() - 1 - y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba)
        // The bytes come in R, G, B, A order; on a little-endian machine, reverseBytes turns them
        // into 0xRRGGBBAA, and ushr 8 drops the alpha.
        return Integer.reverseBytes(rgba[0]) ushr 8
    }

    private fun type(codepoint: Int) {
        // GLFW has no getter for the char callback: setting null returns the current one, which is
        // put straight back and then called as GLFW would call it.
        val callback = GLFW.glfwSetCharCallback(window, null)!!
        GLFW.glfwSetCharCallback(window, callback)
        callback.invoke(window, codepoint)
    }

    /** Presses and releases a key as the game does: each goes to the screen open at that moment. */
    private fun key(keyCode: Int, modifiers: Int = 0) = client.field_1755!!.method_25404(keyCode, 0, modifiers).also {
        (client.field_1755 as ComposeScreen?)?.run { method_16803(keyCode, 0, modifiers); java.awt.EventQueue.invokeAndWait {}; frame() }
    }

    /** A screen with a text field at the top left, focused by a click at its right end. */
    private fun textField(text: String): Pair<ComposeScreen, androidx.compose.runtime.MutableState<TextFieldValue>> {
        val value = mutableStateOf(TextFieldValue(text))
        val screen = open { BasicTextField(value.value, { value.value = it }, Modifier.size(200.dp, 40.dp)) }
        // GUI (90, 5) falls inside the 200×40 field; a release follows the press so that it forms
        // a click, and the two frames let the focus take effect before any key arrives.
        screen.method_25402(90.0, 5.0, 0)
        screen.method_25406(90.0, 5.0, 0)
        repeat(2) { screen.frame() }
        return screen to value
    }

    @Test
    fun `content is drawn over the screen at the GUI scale`() {
        val screen = open { Box(Modifier.offset(100.dp, 50.dp).size(20.dp).background(Color.Red)) }
        // (110, 60) lies inside the box, which spans 100 to 120 across, while (130, 60) lies past
        // it and keeps the black left by the clear.
        assertEquals(0xFF0000, pixel(110, 60))
        assertEquals(0x000000, pixel(130, 60))
        screen.method_25419()
    }

    @Test
    fun `a click reaches Compose at the position times the GUI scale and the mouse hovers`() {
        var clicks = 0
        val icons = mutableListOf<PointerIcon>()
        // ComposeGui is used directly, without the client, and setPointerIcon is overridden to
        // record each icon that Compose asks for.
        val gui = object : ComposeGui({
            Box(Modifier.offset(200.dp, 100.dp).size(50.dp).pointerHoverIcon(PointerIcon.Hand).clickable { clicks++ })
        }) {
            override fun setPointerIcon(pointerIcon: PointerIcon) {
                icons += pointerIcon
                super.setPointerIcon(pointerIcon)
            }
        }
        gui.init()
        // The hover comes from drawing a frame at the mouse position, so render has to run before
        // the click.
        gui.render(class_332(), 110, 60, 0f)
        assertEquals(listOf(PointerIcon.Hand), icons)
        // With the stub window's 854×480 framebuffer the GUI scale is 2, so GUI (110, 60) becomes
        // (220, 120), inside the box that spans 200 to 250.
        gui.mouseClicked(110.0, 60.0, 0)
        gui.mouseReleased(110.0, 60.0, 0)
        assertEquals(1, clicks)
        gui.onClose()
    }

    @Test
    fun `a wheel turn scrolls the content under the mouse over the next frames`() {
        val scroll = androidx.compose.foundation.ScrollState(0)
        val screen = open { Column(Modifier.verticalScroll(scroll)) { Box(Modifier.size(100.dp, 2000.dp)) } }
        // -1 is one notch towards the end of the content; the scroll is animated, so the first
        // frame moves part of the way and later frames move further.
        screen.method_25401(10.0, 10.0, 0.0, -1.0)
        Thread.sleep(16)
        screen.frame(10, 10)
        val first = scroll.value
        repeat(30) { Thread.sleep(16); screen.frame(10, 10) }
        assertTrue(scroll.value > first && first > 0, "scrolled ${scroll.value} after $first")
        screen.method_25419()
    }

    @Test
    fun `keys reach the text field and Escape closes the screen`() {
        val (_, value) = textField("ab")
        // From the end of "ab", Left moves the cursor to 1, and the press reports the key as
        // handled.
        assertTrue(key(GLFW.GLFW_KEY_LEFT))
        assertEquals(1, value.value.selection.start)
        // Home puts the cursor at 0, Delete removes "a", End moves the cursor to 1, then Enter and
        // Tab insert "\n" and "\t".
        listOf(GLFW.GLFW_KEY_HOME, GLFW.GLFW_KEY_DELETE, GLFW.GLFW_KEY_END, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_TAB).forEach { key(it) }
        assertEquals("b\n\t", value.value.text)
        // The press closes the screen, so key() skips the release because no screen is open any
        // more.
        assertTrue(key(GLFW.GLFW_KEY_ESCAPE))
        assertNull(client.field_1755)
    }

    @Test
    fun `typed characters and Backspace edit the field and another screen puts the earlier char callback back`() {
        // Installed before the screen opens; the screen replaces it while open and must give it
        // back when another screen replaces it.
        val earlier = GLFWCharCallback.create { _, _ -> }
        GLFW.glfwSetCharCallback(window, earlier)
        val (_, value) = textField("")
        type('h'.code)
        type('i'.code)
        assertEquals("hi", value.value.text)
        assertTrue(key(GLFW.GLFW_KEY_BACKSPACE))
        assertEquals("h", value.value.text)
        // U+1F600 lies beyond the 16-bit range, so it lands in the field as a surrogate pair of
        // two chars.
        type(0x1F600)
        assertEquals("h\uD83D\uDE00", value.value.text)
        // Replacing the screen calls method_25432 on the ComposeScreen, which is where the earlier
        // callback should return.
        client.method_1507(class_437(class_2561.method_43473()))
        // LWJGL hands back a new wrapper object for the previous callback, so the native addresses
        // are compared rather than the objects.
        assertEquals(earlier.address(), GLFW.glfwSetCharCallback(window, null)!!.address())
    }

    @Test
    fun `copy and paste go through the game's clipboard`() {
        val (screen, value) = textField("copied")
        // Ctrl+A selects all of "copied", and Ctrl+C writes it to the game's keyboard clipboard,
        // field_1774.
        key(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL)
        key(GLFW.GLFW_KEY_C, GLFW.GLFW_MOD_CONTROL)
        assertEquals("copied", client.field_1774.method_1460())
        // Set from the test thread, which is also the thread that created the client, as the
        // stub's check requires.
        client.field_1774.method_1455(" pasted")
        // Right collapses the selection to its end, so the paste appends rather than replaces.
        key(GLFW.GLFW_KEY_RIGHT)
        key(GLFW.GLFW_KEY_V, GLFW.GLFW_MOD_CONTROL)
        // The paste shows up only after later frames, so frames are drawn until the text matches
        // or 5 s pass.
        screen.until { value.value.text == "copied pasted" }
        screen.method_25419()
    }

    @Test
    fun `keys that Compose leaves go to the screen`() {
        val screen = open { }
        // With empty content, Backspace is still reported as handled, while Q falls through to the
        // default method_25404, which returns false for anything but Escape, so the screen stays
        // open.
        assertTrue(key(GLFW.GLFW_KEY_BACKSPACE))
        assertFalse(key(GLFW.GLFW_KEY_Q))
        assertTrue(client.field_1755 === screen)
        screen.method_25419()
    }

    @Test
    fun `the HUD draws its content every frame and leaves typed text to the game`() {
        var typed = 0
        // This plays the game's own char callback; the HUD must not take it over.
        GLFW.glfwSetCharCallback(window) { _, codepoint -> typed = codepoint }
        val hud = ComposeHud { Box(Modifier.size(10.dp).background(Color.Blue)) }
        // Two frames check that the content is drawn on every frame, not only on the first.
        repeat(2) {
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT)
            hud.onHudRender(class_332(), class_9779(0f))
            assertEquals(0x0000FF, pixel(5, 5))
        }
        type('h'.code)
        assertEquals('h'.code, typed)
    }

    @Test
    fun `content reads the game's language`() {
        client.field_1690.field_1883 = "fr_fr"
        var locale = ""
        open { locale = LocalLocale.current }.method_25419()
        // The language is restored before the assertion, so a failure leaves the shared options
        // unchanged for the other tests.
        client.field_1690.field_1883 = "en_us"
        assertEquals("fr_fr", locale)
    }
}

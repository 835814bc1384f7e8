// The start: does the game's part on the stand-ins in stubs/ (the window, the frame loop, input to
// the open screen) and opens a ComposeScreen over a ComposeHud, on content that shows every job.
package dev.zalrebex.composite.example

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import dev.zalrebex.composite.core.ComposeHud
import dev.zalrebex.composite.core.ComposeScreen
import dev.zalrebex.composite.i18n.LocalLocale
import dev.zalrebex.composite.i18n.toAnnotatedString
import dev.zalrebex.composite.i18n.toColor
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_5251
import net.minecraft.class_8828
import net.minecraft.class_9779
import org.lwjgl.glfw.GLFW
import org.lwjgl.opengl.GL11
import kotlin.system.exitProcess

/**
 * Shared by the HUD label and the texts on the screen, which all lie on dark or coloured
 * backgrounds.
 */
private val white = TextStyle(color = Color.White)

fun main() {
    // Creating the client opens the GLFW window and makes its GL context current, so it has to
    // come before every GLFW and GL call below.
    val client = class_310()
    val window = client.method_22683()
    val handle = window.method_4490()
    // frame() calls this directly on every frame, where the game would fire its HUD event; the
    // label sits at the bottom right, 8 dp in from the edges.
    val hud: HudRenderCallback = ComposeHud {
        Box(Modifier.fillMaxSize().padding(8.dp), Alignment.BottomEnd) {
            BasicText("HUD", Modifier.background(Color(0xFF1E5AA8)).padding(4.dp), white)
        }
    }

    // The game's own char callback, which feeds its vanilla text fields; ComposeGui puts it back on close.
    GLFW.glfwSetCharCallback(handle) { _, _ -> }
    // The game hands the open screen its input in GUI units.
    var mouseX = 0.0
    // The button and scroll callbacks carry no position, so the last cursor position is kept here
    // for them and for drawing.
    var mouseY = 0.0
    // GLFW reports the cursor in window coordinates; dividing by the GUI scale gives GUI units,
    // e.g. x = 600 at scale 2 becomes 300.
    GLFW.glfwSetCursorPosCallback(handle) { _, x, y ->
        mouseX = x / window.method_4495()
        mouseY = y / window.method_4495()
    }
    GLFW.glfwSetMouseButtonCallback(handle) { _, button, action, _ ->
        val screen = client.field_1755
        // GLFW mouse actions are only press or release, so anything but a press is a release; with
        // no screen open the event is dropped.
        if (action == GLFW.GLFW_PRESS) screen?.method_25402(mouseX, mouseY, button) else screen?.method_25406(mouseX, mouseY, button)
    }
    // x is the horizontal and y the vertical wheel offset, passed in that order after the
    // position.
    GLFW.glfwSetScrollCallback(handle) { _, x, y -> client.field_1755?.method_25401(mouseX, mouseY, x, y) }
    GLFW.glfwSetKeyCallback(handle) { _, key, scancode, action, modifiers ->
        val screen = client.field_1755
        // GLFW_REPEAT is not RELEASE, so a held key sends method_25404 again on each repeat, as a
        // fresh press.
        if (action == GLFW.GLFW_RELEASE) screen?.method_16803(key, scancode, modifiers) else screen?.method_25404(key, scancode, modifiers)
    }

    // The HUD is drawn before the open screen so the screen lies over it; events are polled after
    // the swap, so their effects appear on the next frame.
    fun frame() {
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT)
        hud.onHudRender(class_332(), class_9779(1f))
        client.field_1755?.method_25394(class_332(), mouseX.toInt(), mouseY.toInt(), 1f)
        GLFW.glfwSwapBuffers(handle)
        GLFW.glfwPollEvents()
    }

    // As in the game, the HUD has drawn before a mod opens its screen.
    frame()
    // method_1507 calls the screen's init; from here on each frame() draws it over the HUD until
    // the window is asked to close.
    client.method_1507(ComposeScreen { Content() })
    while (!GLFW.glfwWindowShouldClose(handle)) frame()
    exitProcess(0)
}

@Composable
private fun Content() {
    // remember keeps both values across recompositions; the clickable below increments clicks, and
    // the text field writes text.
    var clicks by remember { mutableStateOf(0) }
    var text by remember { mutableStateOf("Type here") }
    // The siblings take the root's green bold unless they set their own, so "in game" is orange,
    // bold and underlined, and the translated line reads "Steve joined the game" in green bold.
    val heading = class_2561(
        class_8828("Composite "), class_2583(color = class_5251(0x55FF55), bold = true), listOf(
            class_2561(class_8828("in game"), class_2583(color = class_5251(0xFFAA00), underlined = true)),
            class_2561(class_8828(": "), class_2583(italic = true, strikethrough = true)),
            class_2561.method_43469("multiplayer.player.joined", class_2561(class_8828("Steve")))
        )
    )

    Column(Modifier.width(400.dp).padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        BasicText(heading.toAnnotatedString())
        Row(Modifier.pointerHoverIcon(PointerIcon.Crosshair).background(Color(0xFF808080)).padding(2.dp)) {
            // One 20 dp swatch for each colour formatting, in enum order, on a grey strip;
            // hovering the strip shows a crosshair.
            class_124.entries.forEach { Box(Modifier.size(20.dp).background(it.toColor()!!)) }
        }
        // The hover icon and the click sit before the background and padding, so the whole padded
        // green area reacts.
        BasicText(
            "Clicked $clicks times",
            Modifier.pointerHoverIcon(PointerIcon.Hand).clickable { clicks++ }.background(Color(0xFF2E7D32)).padding(6.dp),
            white
        )
        // The field shows only what onValueChange writes back into text; without that, typing
        // would not change what is displayed.
        BasicTextField(text, { text = it }, Modifier.width(300.dp).background(Color.White).padding(4.dp))
        // Shows the game's language code, such as en_us, as provided through LocalLocale.
        BasicText("Language: ${LocalLocale.current}", style = white)
        // A long list inside verticalScroll, so the wheel callback above has content to move.
        Column(Modifier.background(Color(0xFF303030)).verticalScroll(rememberScrollState())) {
            repeat(40) { BasicText("Row ${it + 1}", Modifier.padding(2.dp), white) }
        }
    }
}

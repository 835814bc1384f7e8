/*
 * Runs a Compose scene inside the game's screen lifecycle. init sizes the Skia surface and scene
 * from the game window and installs a GLFW character callback. render sends the pointer position
 * and a smoothed share of pending scroll, then draws the scene onto the surface. The mouse and key
 * methods turn game input into Compose pointer and key events. Typed text reaches Compose through
 * the onEditCommand hook that startInputMethod sets. scale stays NaN until init runs, so init must
 * come before every other call, and onClose releases the scene, the surface and the callback.
 */
package dev.zalrebex.composite.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.PlatformContext
import androidx.compose.ui.platform.PlatformTextInputMethodRequest
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.text.input.BackspaceCommand
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import dev.zalrebex.composite.i18n.LocalLocale
import dev.zalrebex.composite.skia.LocalSkiaSurface
import dev.zalrebex.composite.skia.SkiaSurface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import net.minecraft.class_310
import net.minecraft.class_332
import org.jetbrains.skiko.currentNanoTime
import org.lwjgl.glfw.GLFW
import org.lwjgl.glfw.GLFWCharCallbackI
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import kotlin.math.pow

/**
 * Hosts Compose content in Minecraft: forwards mouse, keyboard and text input to a ComposeScene
 * and renders it through a SkiaSurface.
 */
open class ComposeGui(
    val content: @Composable () -> Unit
) : PlatformContext by PlatformContext.Empty() {
    private val minecraft = class_310.method_1551()
    private val surface = SkiaSurface()
    private val scene = CanvasLayersComposeScene(platformContext = this)
    /**
     * Bridges Compose's clipboard to the game's: reads wrap the game's string in an AWT
     * StringSelection, and writes accept only Transferables that support the string flavor.
     */
    private val clipboard = object : Clipboard {
        override val nativeClipboard: Any = Any()

        override suspend fun getClipEntry(): ClipEntry? {
            // Yields null when minecraft, field_1774 or the returned text is null.
            return minecraft?.field_1774?.method_1460()?.let { ClipEntry(StringSelection(it)) }
        }

        override suspend fun setClipEntry(clipEntry: ClipEntry?) {
            val transferable = clipEntry?.nativeClipEntry as? Transferable ?: return
            if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                val data: Any? = try {
                    // Reading the transfer data runs on the IO dispatcher, waited for so that the
                    // game's clipboard is set on the game thread.
                    runBlocking(Dispatchers.IO) {
                        transferable.getTransferData(DataFlavor.stringFlavor)
                    }
                } catch (_: Exception) {
                    // A failed read leaves the game's clipboard unchanged.
                    return
                }

                // Non-string data and any exception from the game setter are dropped silently.
                try {
                    (data as? String)?.let { minecraft?.field_1774?.method_1455(it) }
                } catch (_: Exception) {

                }
            }
        }
    }

    /**
     * Multiplier from the mouse coordinates the game passes in to scene pixels, set by init; while
     * it is NaN every pointer offset is NaN.
     */
    private var scale : Float = Float.NaN;

    private var lastScrollTime = currentNanoTime();
    /**
     * Scroll received but not yet sent to the scene; render drains it a little each frame.
     */
    private var scrollX: Float = 0F;
    private var scrollY: Float = 0F;

    /**
     * Non-null only while startInputMethod is suspended; the char callback and the Backspace
     * fallback deliver edits through it.
     */
    private var onEditCommand : ((List<EditCommand>) -> Unit)? = null;

    /**
     * Caches one GLFW standard cursor per shape constant, so each cursor is created once and then
     * reused.
     */
    private val cursors = HashMap<Int, Long>()

    init {
        scene.setContent {
            // Every composable under content can read the surface, the game-backed clipboard and
            // the game's language code, which falls back to en_us when unavailable.
            CompositionLocalProvider(
                LocalSkiaSurface provides surface,
                LocalClipboard provides clipboard,
                LocalLocale provides (minecraft?.field_1690?.field_1883 ?: "en_us")
            ) {
                content()
            }
        }
    }

    override suspend fun startInputMethod(request: PlatformTextInputMethodRequest): Nothing {
        try {
            onEditCommand = request.onEditCommand;

            // Suspends until Compose cancels the session, so the finally block clears the hook
            // exactly when input ends.
            awaitCancellation();
        } finally {
            onEditCommand = null;
        }
    }

    override fun setPointerIcon(pointerIcon: PointerIcon) {
        // Any icon other than these three falls back to the arrow cursor.
        val cursor = when (pointerIcon) {
            PointerIcon.Crosshair -> GLFW.GLFW_CROSSHAIR_CURSOR
            PointerIcon.Text -> GLFW.GLFW_IBEAM_CURSOR
            PointerIcon.Hand -> GLFW.GLFW_HAND_CURSOR

            else -> GLFW.GLFW_ARROW_CURSOR
        };

        // Skipped when minecraft or its method_22683 result is null.
        minecraft?.method_22683()?.let {
            GLFW.glfwSetCursor(it.method_4490(), cursors.getOrPut(cursor) { GLFW.glfwCreateStandardCursor(cursor) })
        }
    }

    open fun init() {
        val window = minecraft.method_22683()
        // Surface and scene get the same pixel size, so drawing and hit testing line up.
        surface.resize(window.method_4489(), window.method_4506())
        scale = window.method_4495().toFloat()
        scene.size = IntSize(window.method_4489(), window.method_4506())
        // Density is half the window scale with font scale 1, so a scale of 2 gives density 1,
        // while pointer offsets use the full scale.
        scene.density = Density(scale / 2f, 1f)

        // glfwSetCharCallback returns the callback it replaces. That previous callback is kept
        // here so onClose can put it back. It gets the characters while no input session is
        // active.
        if(charCallback == null) {
            // The lambda reads onEditCommand on every character, so sessions that start or end
            // later take effect without reinstalling the callback.
            charCallback = GLFW.glfwSetCharCallback(minecraft.method_22683().method_4490()) { window, codepoint ->
                this.onEditCommand?.let {
                    // Codepoints above 0xFFFF don't fit in one Char, so they are committed as a
                    // surrogate pair.
                    it(listOf(CommitTextCommand(Character.toString(codepoint), 1)));
                } ?: charCallback?.invoke(window, codepoint)
            };
        }
    }

    /**
     * The null check in init keeps a repeated init from overwriting the stored previous callback
     * with this class's own.
     */
    private var charCallback: GLFWCharCallbackI? = null;

    open fun onClose() {
        scene.close()
        surface.close()

        // Reinstalls the callback that was in place before init(), which detaches this screen's
        // text handler and frees it.
        GLFW.glfwSetCharCallback(minecraft.method_22683().method_4490(), charCallback)?.free()
    }

    /**
     * Each frame sends the pointer position, then a share of the pending scroll, then draws.
     */
    open fun render(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // We always fire moves with the position last recorded
        scene.sendPointerEvent(
            PointerEventType.Move,
            Offset(mouseX * scale, mouseY * scale)
        )

        // Smooth scrolling: each frame hands out part of the accumulated scroll,
        // the remainder decays by a factor of 0.3 per elapsed time unit.

        val currentTime = currentNanoTime();
        // One time unit is 65,536,000 ns, about 65.5 ms; a 16 ms frame gives 16,000,000 shr 16 =
        // 244, so deltaT ≈ 0.244.
        val deltaT = ((currentTime - lastScrollTime) shr 16) * 0.001f;

        lastScrollTime = currentTime;

        val decay = 0.3f;

        // The share sent is scroll × (1 − 0.3^deltaT); for deltaT 0.244 that is 1 − 0.745, about a
        // quarter of what is pending, and it is 0 when no time has passed.
        val pixelX = scrollX - scrollX * decay.toDouble().pow(deltaT.toDouble()).toFloat();
        val pixelY = scrollY - scrollY * decay.toDouble().pow(deltaT.toDouble()).toFloat();

        // A scroll event goes out every frame, even when both deltas are zero.
        scene.sendPointerEvent(
            PointerEventType.Scroll,
            Offset(mouseX * scale, mouseY * scale),
            Offset(pixelX * scale, pixelY * scale)
        )

        // Only the sent part is removed, so the remainder carries over and the total delivered
        // approaches the total accumulated.
        scrollX -= pixelX;
        scrollY -= pixelY;

        surface.render(guiGraphics) {
            // The frame's nanosecond timestamp drives the scene's animation clock.
            scene.render(it, currentTime)
        }
    }

    open fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        scene.sendPointerEvent(
            PointerEventType.Press,
            Offset((mouseX * scale).toFloat(), (mouseY * scale).toFloat()),
            button = PointerButton(button)
        )

        // Every press is reported as handled, whether or not any content lies under the pointer.
        return true
    }

    open fun mouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean {
        scene.sendPointerEvent(
            PointerEventType.Release,
            Offset((mouseX * scale).toFloat(), (mouseY * scale).toFloat()),
            button = PointerButton(button)
        )

        return true
    }

    open fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        this.scrollX += scrollX.toFloat();
        // Vertical input is negated and horizontal is not, so a positive game vertical delta
        // becomes a negative Compose delta.
        this.scrollY -= scrollY.toFloat();

        return true;
    }

    /**
     * Builds a Compose KeyEvent: the listed keys map to AWT codes, any other code goes to Key
     * unchanged, and each GLFW modifier bit sets its flag, so control plus shift bits set Ctrl and
     * Shift.
     */
    private fun keyEvent(type: KeyEventType, keyCode: Int, modifiers: Int) = KeyEvent(
        // Arrow and editing keys are translated from GLFW to AWT key codes
        key = Key(when (keyCode) {
            GLFW.GLFW_KEY_RIGHT -> java.awt.event.KeyEvent.VK_RIGHT;
            GLFW.GLFW_KEY_LEFT -> java.awt.event.KeyEvent.VK_LEFT;
            GLFW.GLFW_KEY_DOWN -> java.awt.event.KeyEvent.VK_DOWN;
            GLFW.GLFW_KEY_UP -> java.awt.event.KeyEvent.VK_UP;
            GLFW.GLFW_KEY_ENTER -> java.awt.event.KeyEvent.VK_ENTER;
            GLFW.GLFW_KEY_DELETE -> java.awt.event.KeyEvent.VK_DELETE;
            GLFW.GLFW_KEY_TAB -> java.awt.event.KeyEvent.VK_TAB;
            GLFW.GLFW_KEY_HOME -> java.awt.event.KeyEvent.VK_HOME;
            GLFW.GLFW_KEY_END -> java.awt.event.KeyEvent.VK_END;

            else -> keyCode
        }),
        type = type,
        isCtrlPressed = (modifiers and GLFW.GLFW_MOD_CONTROL) != 0,
        isMetaPressed = (modifiers and GLFW.GLFW_MOD_SUPER) != 0,
        isAltPressed = (modifiers and GLFW.GLFW_MOD_ALT) != 0,
        isShiftPressed = (modifiers and GLFW.GLFW_MOD_SHIFT) != 0
    )

    open fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The scene gets the first chance at every press; a consumed event ends handling here.
        val sent = scene.sendKeyEvent(keyEvent(KeyEventType.KeyDown, keyCode, modifiers))

        if(sent) {
            return true;
        }

        // Backspace that the scene leaves unhandled becomes a BackspaceCommand for the active
        // session, and it counts as handled even when no session exists.
        if(keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            onEditCommand?.let {
                it(listOf(BackspaceCommand()))
            }

            return true;
        }

        // Other unhandled keys return false, so the caller can process them.
        return false;
    }

    open fun keyReleased(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Releases go only to the scene, with no Backspace fallback.
        return scene.sendKeyEvent(keyEvent(KeyEventType.KeyUp, keyCode, modifiers))
    }
}

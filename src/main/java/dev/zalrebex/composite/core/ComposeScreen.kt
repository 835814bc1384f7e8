/*
 * Hosts a ComposeGui inside a class_437 subclass. Lifecycle hooks drive the gui: init on
 * method_25426, and onClose after the superclass close hook. Drawing calls render after the
 * superclass draws. Each mouse and key event is offered to the gui first, and reaches the
 * superclass only if the gui returns false.
 */
package dev.zalrebex.composite.core

import androidx.compose.runtime.Composable
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The content lambda goes into one ComposeGui built with the instance. The title defaults to
 * class_2561.method_43473().
 */
public open class ComposeScreen(
    title: class_2561 = class_2561.method_43473(),
    content: @Composable () -> Unit
): class_437(title) {

    val gui = ComposeGui(content)

    /**
     * Only gui.init is forwarded here; super.method_25426 is not called.
     */
    override fun method_25426() {
        gui.init()
    }

    override fun method_25432() {
        // Runs when the screen is closed or replaced. The superclass runs before the gui is told
        // to close.
        super.method_25432()
        gui.onClose()
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The superclass draws first, so whatever the gui renders is painted on top of it.
        super.method_25394(graphics, mouseX, mouseY, partialTick)
        gui.render(graphics, mouseX, mouseY, partialTick)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A true result from the gui consumes the click and skips the superclass handler. False
        // falls through, so default handling still applies when the gui ignores the event. The
        // four handlers below follow the same rule.
        return if (gui.mouseClicked(mouseX, mouseY, button))
            true
        else
            super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        return if (gui.mouseReleased(mouseX, mouseY, button))
            true
        else
            super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        return if (gui.mouseScrolled(mouseX, mouseY, scrollX, scrollY))
            true
        else
            super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        return if (gui.keyPressed(keyCode, scanCode, modifiers))
            true
        else
            super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_16803(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        return if (gui.keyReleased(keyCode, scanCode, modifiers))
            true
        else
            super.method_16803(keyCode, scanCode, modifiers)
    }

}

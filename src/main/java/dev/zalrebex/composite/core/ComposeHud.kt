/*
 * Adapts a ComposeGui to a HUD render callback: on every HUD frame it calls gui.init, then
 * gui.render at origin 0,0 with deltaTracker.method_60638() in the partial-tick slot.
 */
package dev.zalrebex.composite.core

import androidx.compose.runtime.Composable
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_332
import net.minecraft.class_9779

public open class ComposeHud(content: @Composable () -> Unit): HudRenderCallback {

    val gui = ComposeGui(content)
    
    override fun onHudRender(graphics: class_332, deltaTracker: class_9779) {
        gui.init()
        gui.render(graphics, 0, 0, deltaTracker.method_60638())
    }

}

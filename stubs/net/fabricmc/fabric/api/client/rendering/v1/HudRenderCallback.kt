// Stand-in for Fabric API's HUD render event: the game calls each registered callback on every HUD frame.
package net.fabricmc.fabric.api.client.rendering.v1

import net.minecraft.class_332
import net.minecraft.class_9779

/**
 * Lacks Fabric API's EVENT field, so callers invoke it directly.
 */
fun interface HudRenderCallback {
    fun onHudRender(graphics: class_332, deltaTracker: class_9779)
}

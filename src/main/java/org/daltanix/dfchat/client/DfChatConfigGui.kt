package org.daltanix.dfchat.client

import cpw.mods.fml.client.config.GuiConfig
import cpw.mods.fml.client.config.IConfigElement
import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly
import net.minecraft.client.gui.GuiScreen
import net.minecraft.client.resources.I18n
import net.minecraftforge.common.config.ConfigElement
import org.daltanix.dfchat.DfChat

/**
 * In-game config screen showing the categories in [ClientConfig.CATEGORIES].
 * Forge's GuiConfig writes edits back to the config file and fires the change
 * event, which [ClientEvents] applies.
 */
@SideOnly(Side.CLIENT)
class DfChatConfigGui(parent: GuiScreen?) : GuiConfig(
    parent,
    elements(),
    DfChat.MOD_ID,
    /* allRequireWorldRestart = */ false,
    /* allRequireMcRestart = */ false,
    I18n.func_135052_a("dfchat.config.title"),
) {
    companion object {
        private fun elements(): List<IConfigElement<*>> {
            // Reads the already loaded configuration, so ClientChat.config must exist before this
            // screen is built.
            val cfg = ClientChat.config.configuration
            // One element per category gives one entry per section; a category left out of
            // CATEGORIES does not appear in the GUI.
            return ClientConfig.CATEGORIES.map { ConfigElement<Any?>(cfg.getCategory(it)) }
        }
    }
}

package org.daltanix.dfchat.client

import cpw.mods.fml.client.IModGuiFactory
import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiScreen

/**
 * Tells Forge which screen to open from the Mods menu when the mod's Config
 * button is pressed.
 */
@SideOnly(Side.CLIENT)
class DfChatGuiFactory : IModGuiFactory {

    /**
     * Nothing needs setting up, because the screen reads its state when it is constructed.
     */
    override fun initialize(minecraftInstance: Minecraft?) {}

    override fun mainConfigGuiClass(): Class<out GuiScreen> = DfChatConfigGui::class.java

    /**
     * Returning null means no runtime option categories are offered, so only the main config
     * screen is used.
     */
    override fun runtimeGuiCategories(): Set<IModGuiFactory.RuntimeOptionCategoryElement>? = null

    override fun getHandlerFor(
        element: IModGuiFactory.RuntimeOptionCategoryElement?,
    ): IModGuiFactory.RuntimeOptionGuiHandler? = null
}

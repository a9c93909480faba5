package org.daltanix.dfchat.client

import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Gui
import net.minecraft.client.gui.GuiNewChat
import net.minecraft.util.IChatComponent
import org.lwjgl.opengl.GL11

/**
 * The HUD chat: shows the active tab's view. With no tabs it is the game's plain chat, its own
 * lines; the sent-message history stays here either way.
 */
@SideOnly(Side.CLIENT)
class DfNewChat(mc: Minecraft) : GuiNewChat(mc) {

    private val view: ChatView? get() = ClientChat.activeTab?.view

    override fun func_146230_a(updateCounter: Int) {
        // With no active tab the game draws its own lines.
        val view = view ?: return super.func_146230_a(updateCounter)
        GL11.glPushMatrix()
        if (func_146241_e()) {
            // The open box sits under the lines, lifted with them above the tab bar.
            GL11.glTranslatef(0f, ClientChat.openChatShift.toFloat(), 0f)
            val box = ChatBox.local()
            // Opacity becomes the alpha byte of a black fill. For example, 128 gives 0x80000000.
            Gui.func_73734_a(box.left, box.top, box.right, box.bottom, ClientChat.config.boxOpacity shl 24)
        }
        view.func_146230_a(updateCounter)
        GL11.glPopMatrix()
    }

    /**
     * Both add paths share one route, so tab filing happens in one place.
     */
    override fun func_146227_a(component: IChatComponent) = func_146234_a(component, 0)

    override fun func_146234_a(component: IChatComponent, id: Int) {
        // While tabs exist, incoming lines go to ClientChat instead of the game's own list.
        if (ClientChat.tabs.isEmpty()) super.func_146234_a(component, id) else ClientChat.onSystemLine(component, id)
    }

    override fun func_146236_a(mouseX: Int, mouseY: Int): IChatComponent? {
        val view = view ?: return super.func_146236_a(mouseX, mouseY)
        return view.func_146236_a(mouseX, mouseY)
    }

    override fun func_146229_b(amount: Int) {
        val view = view ?: return super.func_146229_b(amount)
        view.func_146229_b(amount)
    }

    override fun func_146240_d() {
        super.func_146240_d()
        // Every tab's view gets the same call, not only the active one's.
        ClientChat.tabs.forEach { it.view.func_146240_d() }
    }

    override fun func_146245_b() {
        super.func_146245_b()
        ClientChat.tabs.forEach { it.view.func_146245_b() }
    }

    override fun func_146231_a() {
        super.func_146231_a()
        // Every tab's lines are cleared along with the game's own.
        ClientChat.tabs.forEach { it.clear() }
    }
}

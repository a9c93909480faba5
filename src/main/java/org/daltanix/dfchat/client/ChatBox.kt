package org.daltanix.dfchat.client

import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiNewChat

/**
 * Chat box geometry in GUI pixels (and its screen-space counterpart for the
 * input bar).
 */
@SideOnly(Side.CLIENT)
class ChatBox(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    companion object {
        private val mc get() = Minecraft.func_71410_x()

        /** Local/tab box in bottom-left coordinates — same extents GuiNewChat uses. */
        fun local(): ChatBox {
            val scale = mc.field_71474_y.field_96691_E
            // Width is converted to unscaled units, truncated, padded by 2 on each side, then
            // rescaled. For example, width 320 at scale 0.5 gives (2+640+2)*0.5 = 322.
            val width = (2 + (GuiNewChat.func_146233_a(mc.field_71474_y.field_96692_F) / scale).toInt() + 2) * scale
            val rows = ClientChat.config.openLines * 9
            val height = rows * scale
            return ChatBox(2, (20 - height).toInt(), (2 + width).toInt(), 20)
        }

        /** The same box in actual screen pixels (top-left origin, scaled resolution). */
        fun screen(screenHeight: Int): ChatBox {
            val l = local()
            // Moves the box from the chat's own origin onto the screen. For example, height 240
            // with no shift gives dy 192.
            val dy = screenHeight - 48 + ClientChat.openChatShift
            return ChatBox(l.left, l.top + dy, l.right, l.bottom + dy)
        }
    }
}

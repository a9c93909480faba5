/*
 * Draws and handles a chat screen that, when the client has tabs, adds a row of tab buttons under
 * the chat box, a reply preview, an input hint and line-icon tooltips, and routes clicks, keys and
 * sent text through ClientChat and server messages. buttons() lays out the visible tabs from the
 * chat box's left edge, and drawing and clicking both recompute that layout, so what is drawn is
 * what is hit. A click on a line icon either sends that icon's action to the server or arms
 * replyTo, which the next message to a server-routed tab carries and then clears. Each override
 * first checks for tabs (modded) or an active tab, and otherwise leaves the event to the parent
 * screen.
 */
package org.daltanix.dfchat.client

import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly
import net.minecraft.client.gui.Gui
import net.minecraft.client.gui.GuiChat
import net.minecraft.client.gui.GuiScreen
import net.minecraft.util.EnumChatFormatting
import org.daltanix.dfchat.network.CloseTabMessage
import org.daltanix.dfchat.network.LineActionMessage
import org.daltanix.dfchat.network.PacketDispatcher
import org.daltanix.dfchat.network.SayMessage
import org.daltanix.dfchat.network.TabOpenedMessage
import org.daltanix.dfchat.network.TabUpdateMessage
import org.lwjgl.input.Keyboard
import org.lwjgl.input.Mouse
import org.lwjgl.opengl.GL11

/**
 * The chat screen with the tab bar between the chat and the input. With no tabs it is the game's
 * plain chat screen.
 */
@SideOnly(Side.CLIENT)
class DfGuiChat(defaultText: String) : GuiChat(defaultText) {

    /**
     * One laid-out tab: x0 inclusive to x1 exclusive in screen pixels, and closeX, from which a
     * left click closes the tab; Int.MAX_VALUE for a tab that can't be closed, so no click can
     * reach that zone.
     */
    private class Button(val tab: ChatTab, val x0: Int, val x1: Int, val closeX: Int)

    /**
     * Message id of the line being replied to; 0 means no reply is pending. It is set by clicking
     * a line icon that has no action, and cleared by Escape or after a send.
     */
    private var replyTo = 0L
    /**
     * Text shown in the reply preview while replyTo is set.
     */
    private var replyText = ""

    private val modded get() = ClientChat.tabs.isNotEmpty()
    /**
     * True when that setting string starts with "ru"; it picks the localized tab titles and input
     * hints.
     */
    private val russian get() = field_146297_k.field_71474_y.field_74363_ab.startsWith("ru")

    /**
     * The bar's top is one pixel below the chat box's bottom for the current screen height;
     * drawing and hit-testing both use it.
     */
    private fun barTop() = ChatBox.screen(field_146295_m).bottom + 1

    /**
     * Tabs listed in hiddenTabs get no button; the rest follow ClientChat.tabs order with a
     * one-pixel gap. Example: starting at left 2, a 30 px button spans 2..32 and the next one
     * starts at 33.
     */
    private fun buttons(): List<Button> {
        val font = field_146289_q
        var x = ChatBox.screen(field_146295_m).left
        return ClientChat.tabs.filter { it.id !in ClientChat.config.hiddenTabs }.map { tab ->
            val w = font.func_78256_a(label(tab)) + (if (tab.id in ClientChat.icons) 14 else 4)
            // The close zone starts at the right edge minus the width of × minus 3, lining up with
            // the trailing × that label() appends for closable tabs.
            val closeX = if (tab.info.closable) x + w - font.func_78256_a("×") - 3 else Int.MAX_VALUE
            Button(tab, x, x + w, closeX).also { x += w + 1 }
        }
    }

    /**
     * Builds the caption from colour code, text icon (only when no texture icon is registered, so
     * the icon isn't shown twice), localized title, unread count, mention mark and close mark.
     * buttons() measures this same string and the draw method draws it, so any change here moves
     * the layout too.
     */
    private fun label(tab: ChatTab): String {
        val info = tab.info
        val icon = if (info.icon.isNotEmpty() && info.id !in ClientChat.icons) info.icon + " " else ""
        var s = "§${info.color}$icon${info.localizedTitle(russian)}"
        if (tab.unread > 0) s += " §e${tab.unread}"
        if (tab.mentioned) s += " §d@"
        if (info.closable) s += " §7×"
        return s
    }

    override fun func_73866_w_() {
        super.func_73866_w_()
        // Only with tabs, the input limit becomes the server's maxLength, but never less than 100.
        if (modded) field_146415_a.func_146203_f(maxOf(100, ClientChat.maxLength))
    }

    override fun func_73863_a(mouseX: Int, mouseY: Int, partialTicks: Float) {
        super.func_73863_a(mouseX, mouseY, partialTicks)
        // Without an active tab, nothing is drawn beyond the parent's screen.
        val active = ClientChat.activeTab ?: return
        val font = field_146289_q
        val y = barTop()
        for (b in buttons()) {
            Gui.func_73734_a(b.x0, y, b.x1, y + BAR - 1, if (b.tab === active) 0xCC000000.toInt() else 0x66000000)
            // The active tab also gets a one-pixel strip along the bottom of its button.
            if (b.tab === active) Gui.func_73734_a(b.x0, y + BAR - 2, b.x1, y + BAR - 1, -1)
            var x = b.x0 + 2
            ClientChat.icons[b.tab.id]?.let {
                // The colour is reset so the icon texture isn't tinted by earlier drawing.
                GL11.glColor4f(1f, 1f, 1f, 1f)
                field_146297_k.func_110434_K().func_110577_a(it)
                Gui.func_146110_a(x, y + 1, 0f, 0f, 8, 8, 8f, 8f)
                x += 10
            }
            font.func_78261_a(label(b.tab), x, y + 2, 0xFFFFFF)
        }
        if (replyTo != 0L) {
            PixelIcons.draw(PixelIcons.REPLY, 4, field_146295_m - 25, 0xFFAAAAAA.toInt())
            font.func_78261_a(font.func_78269_a(replyText, field_146294_l - 20), 14, field_146295_m - 25, 0xAAAAAA)
        }
        val input = field_146415_a
        if (input.func_146179_b().isEmpty()) {
            font.func_78261_a(active.info.localizedHint(russian), input.field_146209_f, input.field_146210_g, 0x707070)
        }
        // iconAt gets the raw Mouse coordinates, while the tooltip is placed at mouseX/mouseY;
        // only a non-empty hover text shows a tooltip.
        active.view.iconAt(Mouse.getX(), Mouse.getY())?.action?.hover?.takeIf { it.isNotEmpty() }
            ?.let { func_146283_a(listOf(it), mouseX, mouseY) }
    }

    override fun func_73864_a(mouseX: Int, mouseY: Int, button: Int) {
        if (modded) {
            val top = barTop()
            // Tab buttons are tested before anything else.
            val b = buttons().firstOrNull { mouseY in top until top + BAR && mouseX in it.x0 until it.x1 }
            if (b != null) return clickTab(b, mouseX, button)
            // Only a left click checks line icons.
            val hit = if (button == 0) ClientChat.activeTab?.view?.iconAt(Mouse.getX(), Mouse.getY()) else null
            if (hit != null) {
                val action = hit.action
                // An icon with an action sends the action's id to the server and records the
                // choice locally; one without an action arms a reply to that line's message.
                if (action != null) {
                    PacketDispatcher.sendToServer(LineActionMessage(action.id))
                    ClientChat.choose(hit.lineId, action)
                } else ClientChat.decor(hit.lineId)?.let {
                    replyTo = it.messageId
                    replyText = EnumChatFormatting.func_110646_a(it.text)
                }
                // A hit icon consumes the click even when no decoration is found for its line.
                return
            }
        }
        super.func_73864_a(mouseX, mouseY, button)
    }

    /**
     * Middle click (2) hides the tab and saves the hidden list, and other non-left buttons do
     * nothing. A left click at or right of closeX closes the tab on the server and locally at
     * once; a left click anywhere else focuses the tab and tells the server it was opened.
     */
    private fun clickTab(b: Button, mouseX: Int, button: Int) {
        val id = b.tab.id
        when {
            button == 2 -> ClientChat.config.run { hiddenTabs += id; saveHiddenTabs() }
            button != 0 -> {}
            mouseX >= b.closeX -> {
                PacketDispatcher.sendToServer(CloseTabMessage(id))
                ClientChat.onTabUpdate(TabUpdateMessage(TabUpdateMessage.Op.CLOSE, id))
            }
            else -> {
                ClientChat.focus(id)
                PacketDispatcher.sendToServer(TabOpenedMessage(id))
            }
        }
    }

    override fun func_73869_a(typedChar: Char, keyCode: Int) {
        val tab = ClientChat.activeTab
        if (tab != null) {
            val text = field_146415_a.func_146179_b()
            // A command is text that already starts with /, or a / typed into an empty input.
            val command = text.startsWith("/") || text.isEmpty() && typedChar == '/'
            when {
                // Escape first cancels a pending reply and keeps the screen open; a second Escape
                // reaches the parent.
                keyCode == Keyboard.KEY_ESCAPE && replyTo != 0L -> return run { replyTo = 0L }
                keyCode == Keyboard.KEY_TAB && complete(text) -> return
                // Read-only tabs swallow printable characters unless a command is being typed;
                // keys whose char is below space still pass.
                tab.info.readOnly && typedChar >= ' ' && !command -> return
            }
        }
        super.func_73869_a(typedChar, keyCode)
    }

    /** Tab after `@abc` completes it from the server's mention targets. */
    private fun complete(text: String): Boolean {
        // Only the last space-separated word is completed, using the first target whose name
        // starts with it, ignoring case. Example: "hi @bo" with targets [Bob] becomes "hi @Bob";
        // with no match, Tab goes on to the parent.
        val word = text.substringAfterLast(' ')
        if (!word.startsWith("@")) return false
        val name = ClientChat.mentionTargets.firstOrNull { it.startsWith(word.drop(1), true) } ?: return false
        field_146415_a.func_146180_a(text.dropLast(word.length) + "@" + name)
        return true
    }

    override fun func_146403_a(message: String) {
        val tab = ClientChat.activeTab
        // Commands, and text typed with no active tab, are sent the parent's way.
        if (tab == null || message.startsWith("/")) return super.func_146403_a(message)
        // Read-only tabs drop the text without a message.
        if (tab.info.readOnly) return
        if (!tab.routesToServer) return super.func_146403_a(message)
        field_146297_k.field_71456_v.func_146158_b().func_146239_a(message)
        val max = ClientChat.maxLength
        // The text is cut to maxLength when that is positive; the pending reply id goes with it
        // and is then cleared.
        PacketDispatcher.sendToServer(SayMessage(tab.id, if (max > 0) message.take(max) else message, replyTo))
        replyTo = 0L
    }

    companion object {
        /** Height of the tab bar, by which the open chat is lifted. */
        internal const val BAR = 12

        /** The game's own chat screen, not one another mod put in its place. */
        fun isPlainVanillaChat(gui: GuiScreen?): Boolean = gui != null && gui.javaClass == GuiChat::class.java
    }
}

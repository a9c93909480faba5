package org.daltanix.dfchat.client

import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly
import net.minecraft.client.Minecraft
import net.minecraft.util.ChatComponentText
import net.minecraft.util.IChatComponent
import org.daltanix.dfchat.common.TAB_ALL
import org.daltanix.dfchat.common.TabInfo
import org.daltanix.dfchat.common.TabKind

/**
 * One tab. Each tab owns its own [ChatView] (a vanilla GuiNewChat with its own
 * line list). [unread] and [mentioned] are UI hints cleared via [markRead].
 */
@SideOnly(Side.CLIENT)
class ChatTab(var info: TabInfo) {

    val id: String get() = info.id
    val view: ChatView = ChatView(Minecraft.func_71410_x())

    var unread: Int = 0
    var mentioned: Boolean = false

    // Repeat grouping: an IDENTICAL plain line directly above an identical
    // plain line collapses into one with an [Nx] suffix; a different line in
    // between breaks the run.
    private var lastText: String? = null
    private var lastId: Int = 0
    private var repeat = 1

    /** Does a send typed on this tab go to the server? */
    val routesToServer: Boolean
        get() = info.kind == TabKind.CHANNEL || info.kind == TabKind.CONVERSATION ||
            info.kind == TabKind.ASSISTANT || info.id == TAB_ALL

    fun markRead() {
        unread = 0
        mentioned = false
    }

    fun add(component: IChatComponent, lineId: Int, tick: Int, groupSpam: Boolean) {
        val text = component.func_150254_d()
        // Only auto-numbered lines group, and only once a line has been placed. The match is on
        // formatted text, so a colour change alone breaks the run.
        if (groupSpam && lineId == 0 && text == lastText && lastId != 0) {
            repeat++
            val grouped = component.func_150259_f()
                .func_150257_a(ChatComponentText(" §7[${repeat}x]"))
            // Reusing the last line id replaces that line in place, so the
            // counter stays glued to the same slot.
            view.func_146237_a(grouped, lastId, tick, false)
            return
        }
        repeat = 1
        lastText = text
        // A caller-supplied id is kept so the caller can replace that line later. Otherwise a
        // fresh id is taken.
        val id = if (lineId != 0) lineId else ClientChat.nextLineId()
        lastId = id
        view.func_146237_a(component, id, tick, false)
    }

    fun clear() {
        view.func_146231_a()
        // Resetting the run stops the first line after a clear from merging into a wiped slot.
        lastText = null; lastId = 0; repeat = 1
        markRead()
    }
}

/*
 * Delivers all tabs the client should show plus the one to focus, and DfChat.proxy.onTabList
 * receives the decoded message. The list goes out as a count followed by each TabInfo's own
 * encoding, then the focus id.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.network.PacketBuffer
import org.daltanix.dfchat.DfChat
import org.daltanix.dfchat.common.Codec
import org.daltanix.dfchat.common.TabInfo

/** Client-bound: the full tab list and the tab to focus. */
class TabListMessage() : AbstractClientMessage<TabListMessage>() {
    companion object {
        const val MAX_TABS = 64
    }

    var tabs: List<TabInfo> = emptyList()
    var focusTabId = ""

    constructor(tabs: List<TabInfo>, focusTabId: String) : this() {
        this.tabs = tabs
        this.focusTabId = focusTabId
    }

    override fun read(buf: PacketBuffer) {
        // At most MAX_TABS entries are decoded: a count of 80 builds 64 tabs, and a count of zero
        // or less gives an empty list because the range is empty.
        val count = buf.func_150792_a().coerceAtMost(MAX_TABS)
        tabs = (0 until count).map { TabInfo.read(buf) }
        focusTabId = Codec.readString(buf, Codec.MAX_ID_CHARS)
    }

    override fun write(buf: PacketBuffer) {
        buf.func_150787_b(tabs.size)
        for (tab in tabs) tab.write(buf)
        Codec.writeString(buf, focusTabId)
    }

    override fun process(player: EntityPlayer, side: Side) = DfChat.proxy.onTabList(this)
}

/*
 * Sends one OPEN, CLOSE or FOCUS change for a single tab to the client, passing the message to
 * DfChat.proxy.onTabUpdate. The TabInfo constructor also copies its id into tabId, while the
 * id-only constructor leaves tab null.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.network.PacketBuffer
import org.daltanix.dfchat.DfChat
import org.daltanix.dfchat.common.Codec
import org.daltanix.dfchat.common.TabInfo

/** Client-bound: a single tab operation. */
class TabUpdateMessage() : AbstractClientMessage<TabUpdateMessage>() {
    enum class Op {
        OPEN,
        CLOSE,
        FOCUS
    }

    var op = Op.OPEN
    var tab: TabInfo? = null
    var tabId = ""

    constructor(op: Op, tab: TabInfo) : this() {
        this.op = op
        this.tab = tab
        this.tabId = tab.id
    }

    constructor(op: Op, tabId: String) : this() {
        this.op = op
        this.tabId = tabId
    }

    override fun read(buf: PacketBuffer) {
        // The op travels as its ordinal byte; any byte past the last ordinal, such as 7, falls
        // back to FOCUS.
        op = Op.values().getOrElse(buf.readUnsignedByte().toInt()) { Op.FOCUS }
        tabId = Codec.readString(buf, Codec.MAX_ID_CHARS)
        tab = if (buf.readBoolean()) TabInfo.read(buf) else null
    }

    override fun write(buf: PacketBuffer) {
        buf.writeByte(op.ordinal)
        Codec.writeString(buf, tabId)
        val t = tab
        // This flag tells read whether a TabInfo follows or tab stays null.
        buf.writeBoolean(t != null)
        t?.write(buf)
    }

    override fun process(player: EntityPlayer, side: Side) = DfChat.proxy.onTabUpdate(this)
}

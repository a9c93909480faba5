/*
 * Carries a line typed into a tab, the tab id and an optional reply id from client to server,
 * where process hands them to ServerChat.onSay. The sender fills the fields through the secondary
 * constructor and the receiver through read, and write emits them in the order read expects.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.network.PacketBuffer
import org.daltanix.dfchat.common.Codec
import org.daltanix.dfchat.server.ServerChat

/** Server-bound: a line typed into one of the player's chat tabs. */
class SayMessage() : AbstractServerMessage<SayMessage>() {
    companion object {
        /**
         * Upper bound on characters read for text; the tab id uses Codec.MAX_ID_CHARS instead.
         */
        const val MAX_SAY_CHARS = 4096
    }

    var tabId = ""
    var text = ""
    /**
     * 0 is both the default and the value read when fewer than 8 bytes remain.
     */
    var replyTo = 0L

    constructor(tabId: String, text: String, replyTo: Long = 0L) : this() {
        this.tabId = tabId
        this.text = text
        this.replyTo = replyTo
    }

    override fun read(buf: PacketBuffer) {
        tabId = Codec.readString(buf, Codec.MAX_ID_CHARS)
        text = Codec.readString(buf, MAX_SAY_CHARS)
        // The trailing reply id may be absent; it then defaults to 0.
        replyTo = if (buf.readableBytes() >= 8) buf.readLong() else 0L
    }

    override fun write(buf: PacketBuffer) {
        Codec.writeString(buf, tabId)
        Codec.writeString(buf, text)
        buf.writeLong(replyTo)
    }

    override fun process(player: EntityPlayer, side: Side) {
        // The cast relies on process running server-side, the side the dispatcher picks for
        // AbstractServerMessage subclasses.
        ServerChat.onSay(player as EntityPlayerMP, tabId, text, replyTo)
    }
}

/*
 * Tells the server which tab the client just activated, as one length-bounded id string, and
 * process hands the sender and id to ServerChat.onTabOpened.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.network.PacketBuffer
import org.daltanix.dfchat.common.Codec
import org.daltanix.dfchat.server.ServerChat

/** Server-bound: the client activated a tab. */
class TabOpenedMessage() : AbstractServerMessage<TabOpenedMessage>() {
    var tabId = ""

    constructor(tabId: String) : this() {
        this.tabId = tabId
    }

    override fun read(buf: PacketBuffer) {
        tabId = Codec.readString(buf, Codec.MAX_ID_CHARS)
    }

    override fun write(buf: PacketBuffer) {
        Codec.writeString(buf, tabId)
    }

    override fun process(player: EntityPlayer, side: Side) {
        // The EntityPlayerMP cast relies on process running on the server, the side registered for
        // AbstractServerMessage subclasses.
        ServerChat.onTabOpened(player as EntityPlayerMP, tabId)
    }
}

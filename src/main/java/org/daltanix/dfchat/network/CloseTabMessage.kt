/*
 * Tells the server which tab id the client closed, and the server passes it with the sending
 * player to ServerChat.onCloseTab.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.network.PacketBuffer
import org.daltanix.dfchat.common.Codec
import org.daltanix.dfchat.server.ServerChat

/** Tells the server that the client closed the tab [tabId]. */
class CloseTabMessage(
    var tabId: String = "",
) : AbstractServerMessage<CloseTabMessage>() {
    override fun read(buf: PacketBuffer) {
        tabId = Codec.readString(buf, Codec.MAX_ID_CHARS)
    }

    override fun write(buf: PacketBuffer) {
        Codec.writeString(buf, tabId)
    }

    /**
     * This runs only after the side check accepts the server side; the player is cast to
     * EntityPlayerMP for ServerChat.
     */
    override fun process(player: EntityPlayer, side: Side) =
        ServerChat.onCloseTab(player as EntityPlayerMP, tabId)
}

/*
 * Sends the id of a chosen line action to the server, which passes it with the sending player to
 * ServerChat.onLineAction.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.network.PacketBuffer
import org.daltanix.dfchat.common.Codec
import org.daltanix.dfchat.common.LineAction
import org.daltanix.dfchat.server.ServerChat

class LineActionMessage(
    var actionId: String = "",
) : AbstractServerMessage<LineActionMessage>() {
    override fun read(buf: PacketBuffer) {
        // The id is capped by LineAction.MAX_ID_CHARS rather than the Codec.MAX_ID_CHARS used for
        // other ids.
        actionId = Codec.readString(buf, LineAction.MAX_ID_CHARS)
    }

    override fun write(buf: PacketBuffer) {
        Codec.writeString(buf, actionId)
    }

    override fun process(player: EntityPlayer, side: Side) =
        ServerChat.onLineAction(player as EntityPlayerMP, actionId)
}

/*
 * Carries a single int protocol value to the server, which passes it with the sending player to
 * ServerChat.onHelloAck; read and write handle only that int.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.network.PacketBuffer
import org.daltanix.dfchat.server.ServerChat

class HelloAckMessage(
    var protocol: Int = 0,
) : AbstractServerMessage<HelloAckMessage>() {
    override fun read(buf: PacketBuffer) {
        protocol = buf.readInt()
    }

    override fun write(buf: PacketBuffer) {
        buf.writeInt(protocol)
    }

    override fun process(player: EntityPlayer, side: Side) =
        ServerChat.onHelloAck(player as EntityPlayerMP, protocol)
}

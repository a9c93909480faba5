/*
 * Sends the server's protocol number, id, maximum message length and mention targets to the
 * client, which hands them to the proxy's onHello. The mention list goes last so packets without
 * it still decode.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.network.PacketBuffer
import org.daltanix.dfchat.DfChat
import org.daltanix.dfchat.common.Codec

class HelloMessage(
    var protocol: Int = 0,
    var serverId: String = "",
    var maxMessageLength: Int = 0,
    var mentionTargets: List<String> = emptyList(),
) : AbstractClientMessage<HelloMessage>() {
    override fun read(buf: PacketBuffer) {
        protocol = buf.readInt()
        serverId = Codec.readString(buf, Codec.MAX_ID_CHARS)
        maxMessageLength = buf.readInt()
        // mention targets are optional at the end of the packet
        if (buf.readableBytes() > 0)
            // At most 64 targets are read whatever count func_150792_a returns, and each is capped
            // at 64 characters; with no trailing bytes the list stays empty.
            mentionTargets = (0 until minOf(buf.func_150792_a(), 64)).map { Codec.readString(buf, 64) }
    }

    override fun write(buf: PacketBuffer) {
        buf.writeInt(protocol)
        Codec.writeString(buf, serverId)
        buf.writeInt(maxMessageLength)
        // The count goes before the strings, matching the order read expects.
        buf.func_150787_b(mentionTargets.size)
        mentionTargets.forEach { Codec.writeString(buf, it) }
    }

    override fun process(player: EntityPlayer, side: Side) = DfChat.proxy.onHello(this)
}

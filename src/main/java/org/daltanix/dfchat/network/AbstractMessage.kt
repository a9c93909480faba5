/*
 * Base for the network messages, where each message is both its payload and its own handler.
 * fromBytes and toBytes wrap the raw ByteBuf in a PacketBuffer and delegate to the subclass read
 * and write, so subclasses must read fields in the same order they write them. onMessage checks
 * the receiving side before calling process.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.common.network.simpleimpl.IMessage
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler
import cpw.mods.fml.common.network.simpleimpl.MessageContext
import cpw.mods.fml.relauncher.Side
import io.netty.buffer.ByteBuf
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.network.PacketBuffer
import org.daltanix.dfchat.DfChat

abstract class AbstractMessage<T : AbstractMessage<T>> : IMessage, IMessageHandler<T, IMessage> {
    protected abstract fun read(buf: PacketBuffer)

    protected abstract fun write(buf: PacketBuffer)

    abstract fun process(player: EntityPlayer, side: Side)

    protected open fun isValidOnSide(side: Side) = true

    override fun fromBytes(buf: ByteBuf) = read(PacketBuffer(buf))

    override fun toBytes(buf: ByteBuf) = write(PacketBuffer(buf))

    /** Drops messages received on the wrong side, otherwise hands them to [process] with the player. */
    override fun onMessage(message: T, ctx: MessageContext): IMessage? {
        // The check runs on the received message, so a client-only message arriving on the server
        // is logged and dropped here.
        if (!message.isValidOnSide(ctx.side)) {
            DfChat.log.warn("Dropping {} received on wrong side {}", message.javaClass.simpleName, ctx.side)
            return null
        }
        // With no player from the proxy the message is dropped silently; every path returns null,
        // so no reply is sent.
        val player = DfChat.proxy.getPlayerEntity(ctx) ?: return null
        message.process(player, ctx.side)
        return null
    }
}

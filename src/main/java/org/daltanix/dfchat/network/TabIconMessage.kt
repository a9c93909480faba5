/*
 * Sends an icon id and its PNG bytes to the client, where process passes the message to
 * DfChat.proxy.onTabIcon. write puts the id, then the byte count via func_150787_b, then the
 * bytes, and read takes them back in that order.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.network.PacketBuffer
import org.daltanix.dfchat.DfChat
import org.daltanix.dfchat.common.Codec

/** Client-bound: a PNG texture for a tab icon. */
class TabIconMessage() : AbstractClientMessage<TabIconMessage>() {
    companion object {
        const val MAX_ICON_BYTES = 64 * 1024
    }

    var iconId = ""
    var png: ByteArray = ByteArray(0)

    constructor(iconId: String, png: ByteArray) : this() {
        this.iconId = iconId
        this.png = png
    }

    override fun read(buf: PacketBuffer) {
        iconId = Codec.readString(buf, Codec.MAX_ID_CHARS)
        // The sent count is clamped to 0..min(65536, remaining bytes): a count of 100000 with
        // 70000 bytes left yields a 65536-byte array.
        val len = buf.func_150792_a().coerceIn(0, minOf(MAX_ICON_BYTES, buf.readableBytes()))
        png = ByteArray(len)
        buf.readBytes(png)
    }

    override fun write(buf: PacketBuffer) {
        Codec.writeString(buf, iconId)
        buf.func_150787_b(png.size)
        buf.writeBytes(png)
    }

    override fun process(player: EntityPlayer, side: Side) = DfChat.proxy.onTabIcon(this)
}

/*
 * Carries one chat line to the client: its text JSON, bit flags, line and message ids, an optional
 * quoted JSON and attached line actions. On arrival it hands itself to the proxy's onChatLine.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.network.PacketBuffer
import org.daltanix.dfchat.DfChat
import org.daltanix.dfchat.common.Codec
import org.daltanix.dfchat.common.LineAction

/** A chat line sent to the client for the tab [tabId]. */
class ChatLineMessage(
    var tabId: String = "",
    var json: String = "",
    var flags: Int = 0,
    var lineId: String = "",
    var messageId: Long = 0L,
    var quoteJson: String = "",
    var actions: List<LineAction> = emptyList(),
) : AbstractClientMessage<ChatLineMessage>() {
    /**
     * Fields are read in the exact order write emits them; each string is length-capped, the main
     * JSON at up to 32767 characters and the quote at 2048.
     */
    override fun read(buf: PacketBuffer) {
        tabId = Codec.readString(buf, Codec.MAX_ID_CHARS)
        json = Codec.readString(buf, MAX_JSON_CHARS)
        flags = buf.readInt()
        lineId = Codec.readString(buf, Codec.MAX_ID_CHARS)
        messageId = buf.readLong()
        quoteJson = Codec.readString(buf, MAX_QUOTE_JSON_CHARS)
        actions = LineAction.readList(buf)
    }

    override fun write(buf: PacketBuffer) {
        Codec.writeString(buf, tabId)
        Codec.writeString(buf, json)
        buf.writeInt(flags)
        Codec.writeString(buf, lineId)
        buf.writeLong(messageId)
        Codec.writeString(buf, quoteJson)
        LineAction.writeList(buf, actions)
    }

    override fun process(player: EntityPlayer, side: Side) = DfChat.proxy.onChatLine(this)

    companion object {
        const val MAX_JSON_CHARS = Short.MAX_VALUE.toInt()
        const val MAX_QUOTE_JSON_CHARS = 2048
        // Flags are bit values combined with OR, e.g. a line that is both a mention and the
        // player's own has flags 2 | 4 = 6.
        const val FLAG_SOUND = 1
        const val FLAG_MENTION = 2
        const val FLAG_OWN = 4
    }
}

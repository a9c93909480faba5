/*
 * Handles /me by passing the joined, sanitized text through the platform chat filter; a null
 * result drops the emote with no reply. With channel emotes off, the sender needs the global emote
 * permission (granted by default), and a "* name text" line goes to each online player. Otherwise
 * the text is sent to the sender's focused channel.
 */
package org.daltanix.dfchat.server.command

import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.util.ChatComponentText

import org.daltanix.dfchat.server.Messages
import org.daltanix.dfchat.server.Perms
import org.daltanix.dfchat.server.ServerChat
import org.daltanix.dfchat.server.platform.PermDefault

/** /me — action emote. Sent to the focused channel, or broadcast to everyone when channel emotes are off. */
class MeCommand : DfCommand("me", emptyList(), "/me <текст>") {

    override fun run(player: EntityPlayerMP, args: Array<String>) {
        if (args.isEmpty()) return reply(player, "§c${usage}")
        val text = ServerChat.sanitize(args.joinToString(" "))
        val filtered = ServerChat.platform.filterChat(player, text) ?: return
        if (!ServerChat.config.useChannelEmotes) {
            if (!Perms.has(ServerChat.platform, player, Perms.EMOTE_GLOBAL, PermDefault.TRUE)) {
                return reply(player, Messages.NO_PERMISSION)
            }
            val line = ChatComponentText("* ${ServerChat.platform.displayName(player)} $filtered")
            ServerChat.onlinePlayers().forEach { ServerChat.deliver(it, "", line, 0, "") }
            return
        }
        val c = ServerChat.chatter(player) ?: return
        val ch = ServerChat.focusedChannel(c)
        if (ch == null) {
            reply(player, Messages.NO_CHANNEL)
            return
        }
        // The true flag sends this as an emote rather than an ordinary channel line.
        ServerChat.sendChannelMessage(player, ch, filtered, true)
    }
}

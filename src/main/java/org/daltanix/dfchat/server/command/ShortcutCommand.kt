package org.daltanix.dfchat.server.command

import net.minecraft.command.ICommandSender
import net.minecraft.entity.player.EntityPlayerMP

import org.daltanix.dfchat.server.Messages
import org.daltanix.dfchat.server.ServerChat
import org.daltanix.dfchat.server.Text

/**
 * A per-channel shortcut command, invoked as `/{nick} <message>`; its name is the channel's
 * shortcut nick. It is bound to the channel it was built for; if that channel no longer exists
 * or no longer has a shortcut, the command reports an unknown channel.
 */
class ShortcutCommand(
    private val channelName: String,
    nick: String,
) : DfCommand(nick.lowercase(), emptyList(), "/${nick.lowercase()} <текст>") {

    override fun run(player: EntityPlayerMP, args: Array<String>) {
        // The channel is looked up by name on every run, so a command built earlier follows later
        // channel removal or shortcut changes.
        val ch = ServerChat.channels.find(channelName)?.takeIf { it.shortcut }
            ?: return reply(player, Messages.unknownChannel(channelName))
        if (args.isEmpty()) return reply(player, "§c$usage")
        val text = ServerChat.sanitize(args.joinToString(" "))
        val filtered = ServerChat.platform.filterChat(player, text) ?: return
        // The false flag sends a normal message, unlike the emote path of /me.
        ServerChat.sendChannelMessage(player, ch, filtered, false)
    }

    // Keep the help text meaningful in the command listing.
    override fun func_71518_a(sender: ICommandSender): String = "/${func_71517_b()} <текст> — ${Text.stripCodes(channelName)}"
}

/*
 * Replies to whoever last sent the sender a private message, and that player must still be online.
 * Without text it only switches the sender's focus to that conversation; with text it sends
 * through sendFiltered.
 */
package org.daltanix.dfchat.server.command

import net.minecraft.entity.player.EntityPlayerMP

import org.daltanix.dfchat.server.Messages
import org.daltanix.dfchat.server.ServerChat

/** /r — reply to the last private message. */
class ReplyCommand : DfCommand("r", listOf("reply"), "/r [текст]") {

    override fun run(player: EntityPlayerMP, args: Array<String>) {
        val c = ServerChat.chatter(player) ?: return
        val target = c.lastPmFrom?.let { ServerChat.online(it) }
        if (target == null) return reply(player, Messages.NO_REPLY_TARGET)
        if (args.isEmpty()) {
            ServerChat.focusConversation(player, target)
            return
        }
        sendFiltered(player, target, args.joinToString(" "))
    }
}

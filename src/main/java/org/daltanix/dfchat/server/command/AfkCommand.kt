/*
 * Toggles AFK state on the player's Chatter: a non-null message marks them AFK, and bare /afk
 * while AFK clears it.
 */
package org.daltanix.dfchat.server.command

import net.minecraft.entity.player.EntityPlayerMP
import org.daltanix.dfchat.server.ServerChat

/** `/afk [message]` - without a message while AFK, unsets it. */
class AfkCommand : DfCommand("afk", emptyList(), "/afk [сообщение]") {

    override fun run(player: EntityPlayerMP, args: Array<String>) {
        // Players with no loaded Chatter get no reply.
        val c = ServerChat.chatter(player) ?: return
        if (c.afkMessage != null && args.isEmpty()) {
            c.afkMessage = null
            reply(player, "§7Вы больше не AFK.")
        } else {
            // Arguments are rejoined with single spaces, then sanitized.
            c.afkMessage = ServerChat.sanitize(args.joinToString(" "))
            reply(player, "§7Вы AFK.")
        }
    }
}

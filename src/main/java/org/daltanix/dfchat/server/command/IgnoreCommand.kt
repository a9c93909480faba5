/*
 * Toggles whether the sender ignores another player, or lists ignored players when no name is
 * given. Ignored players are kept as UUID strings in the sender's chatter record. Listing turns
 * each string back into a name, while toggling resolves the name, rejects the sender's own UUID
 * and flips membership.
 */
package org.daltanix.dfchat.server.command

import java.util.UUID

import net.minecraft.server.MinecraftServer

import org.daltanix.dfchat.server.Messages
import org.daltanix.dfchat.server.ServerChat
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.command.ICommandSender

class IgnoreCommand : DfCommand("ignore", emptyList(), "/ignore [игрок]") {

    override fun run(player: EntityPlayerMP, args: Array<String>) {
        val c = ServerChat.chatter(player) ?: return
        val name = args.firstOrNull()
        if (name == null) {
            val names = c.ignores.mapNotNull { entry ->
                val uuid = runCatching { UUID.fromString(entry) }.getOrNull() ?: return@mapNotNull null
                ServerChat.online(uuid)?.func_70005_c_()
                    ?: MinecraftServer.func_71276_C()?.func_152358_ax()?.func_152652_a(uuid)?.name
                    ?: entry.take(8)
            }
            reply(player, if (names.isEmpty()) "§7Вы никого не игнорируете." else
                "§7Игнорируете: §f" + names.joinToString(", "))
            return
        }
        val (id, resolved) = resolveId(name) ?: return reply(player, Messages.unknownPlayer(name))
        if (id == player.func_110124_au()) {
            reply(player, "§cНельзя игнорировать себя.")
            return
        }
        val key = id.toString()
        // If the key was already present, removal yields false (no longer ignored); otherwise it
        // is added, so repeating /ignore on one player undoes it.
        val now = if (c.ignores.remove(key)) false else c.ignores.add(key)
        c.dirty = true
        reply(player, if (now) "§7Теперь вы игнорируете §f$resolved" else "§7Вы больше не игнорируете §f$resolved")
    }

    override fun complete(sender: ICommandSender, args: Array<String>): List<String>? =
        if (args.size == 1) playerNames() else null
}

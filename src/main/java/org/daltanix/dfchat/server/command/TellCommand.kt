/*
 * Handles /tell and its aliases, where the first argument must name an online player. A lone name
 * switches the sender's focus to that conversation. Any further arguments are joined and sent
 * through sendFiltered.
 */
package org.daltanix.dfchat.server.command

import net.minecraft.command.ICommandSender
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.util.ChatComponentText

import org.daltanix.dfchat.server.Messages
import org.daltanix.dfchat.server.ServerChat

class TellCommand : DfCommand("tell", listOf("msg", "w", "pm", "m"), "/msg <игрок> [текст]") {

    override fun run(player: EntityPlayerMP, args: Array<String>) {
        val name = args.firstOrNull() ?: return reply(player, "§c$usage")
        val target = ServerChat.onlineByName(name) ?: return reply(player, Messages.unknownPlayer(name))
        if (args.size == 1) {
            if (target === player) return reply(player, Messages.CANT_PM_SELF)
            ServerChat.focusConversation(player, target)
            return
        }
        // Everything after the name is rejoined with single spaces, so the original spacing
        // between words is not kept.
        sendFiltered(player, target, args.drop(1).joinToString(" "))
    }

    // Console /msg <nick> <text>: delivered directly to the target, with a copy echoed to the console.
    override fun runConsole(sender: ICommandSender, args: Array<String>) {
        // A missing name or an offline target ends the console command with no output.
        val name = args.firstOrNull() ?: return
        val target = ServerChat.onlineByName(name) ?: return
        val text = args.drop(1).joinToString(" ")
        target.func_145747_a(ChatComponentText("§6От §bКонсоль§d: §f$text"))
        sender.func_145747_a(ChatComponentText("----> ${target.func_70005_c_()}: $text"))
    }

    override fun complete(sender: ICommandSender, args: Array<String>): List<String>? =
        if (args.size == 1) playerNames() else null

    // The first argument is a player name.
    override fun func_82358_a(args: Array<String>, index: Int) = index == 0
}

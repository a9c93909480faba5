package org.daltanix.dfchat.server.command

import cpw.mods.fml.common.event.FMLServerStartingEvent
import net.minecraft.command.CommandHandler
import net.minecraft.command.ICommand
import org.daltanix.dfchat.DfChat
import org.daltanix.dfchat.server.Perms
import org.daltanix.dfchat.server.ServerChat
import org.daltanix.dfchat.server.platform.PermDefault
import org.daltanix.dfchat.server.platform.Platform

/**
 * Registers DFChat commands into the game's [CommandHandler] at
 * [FMLServerStartingEvent].
 *
 * Node-aware registration (`registerCommand(cmd, node)`) is looked up
 * reflectively; handlers without it get the plain registration.
 */
object Commands {

    private val registered = ArrayList<DfCommand>()

    fun register(event: FMLServerStartingEvent) {
        // Cleared first so a second server start in the same process does not register duplicates.
        registered.clear()
        registered += ChCommand()
        registered += TellCommand()
        registered += ReplyCommand()
        registered += IgnoreCommand()
        registered += AfkCommand()
        registered += MeCommand()

        // One extra command per channel marked shortcut, named after that channel.
        ServerChat.channels.all.filter { it.shortcut }.forEach {
            registered += ShortcutCommand(it.name, it.nick)
        }

        // The server's command manager, cast to CommandHandler to reach registration.
        val handler = event.server.func_71187_D() as CommandHandler
        for (cmd in registered) {
            // Must run before registerPermissions, which only walks the registered list.
            registerWithNode(handler, cmd, nodeOf(cmd))
        }
    }

    /** Every command node defaults to `true` so players get every command out of the box. */
    fun registerPermissions(platform: Platform) {
        for (cmd in registered) {
            platform.registerPermission(nodeOf(cmd), PermDefault.TRUE, "dfchat /${cmd.func_71517_b()}")
        }
    }

    /**
     * Example: a command named tell gets the node dfchat.command.tell.
     */
    private fun nodeOf(cmd: DfCommand): String = "${Perms.PREFIX}.command.${cmd.func_71517_b()}"

    private fun registerWithNode(handler: CommandHandler, cmd: ICommand, node: String) {
        try {
            // Looked up on the runtime class, so handlers that add the two-argument overload are
            // used when present.
            handler.javaClass.getMethod("registerCommand", ICommand::class.java, String::class.java)
                .invoke(handler, cmd, node)
        } catch (_: NoSuchMethodException) {
            // Registry without the node API - command stays, no node.
            handler.func_71560_a(cmd)
        } catch (e: Exception) {
            // Any failure of the reflective call falls back to plain registration, so the command
            // is never lost.
            DfChat.log.warn("Node registration failed for /{}, registering plainly", cmd.func_71517_b(), e)
            handler.func_71560_a(cmd)
        }
    }
}

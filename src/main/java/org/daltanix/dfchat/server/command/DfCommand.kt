package org.daltanix.dfchat.server.command

import com.mojang.authlib.GameProfile
import java.util.UUID
import net.minecraft.command.CommandBase
import net.minecraft.command.ICommandSender
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.server.MinecraftServer
import net.minecraft.util.ChatComponentText
import org.daltanix.dfchat.server.ServerChat

/**
 * Base for player-facing DFChat commands. Player senders go to [run],
 * everyone else to [runConsole].
 */
abstract class DfCommand(
    private val name: String,
    private val aliases: List<String>,
    protected val usage: String,
) : CommandBase() {

    override fun func_71517_b(): String = name
    /**
     * A fresh mutable copy each call, so callers cannot change the stored aliases.
     */
    override fun func_71514_a(): MutableList<Any?> = aliases.toMutableList()

    override fun func_71518_a(sender: ICommandSender): String = usage

    /** 0 = every player. */
    override fun func_82362_a(): Int = 0

    /** Every sender may use the command. */
    override fun func_71519_b(sender: ICommandSender): Boolean = true

    override fun func_71515_b(sender: ICommandSender, args: Array<String>) {
        // Non-player senders never reach run, so subclasses may assume a player there.
        val player = sender as? EntityPlayerMP ?: return runConsole(sender, args)
        run(player, args)
    }

    abstract fun run(player: EntityPlayerMP, args: Array<String>)

    /** Non-player senders are refused unless a subclass overrides this. */
    open fun runConsole(sender: ICommandSender, args: Array<String>) {
        sender.func_145747_a(ChatComponentText("Только для игроков."))
    }

    override fun func_71516_a(sender: ICommandSender, args: Array<String>): MutableList<Any?>? {
        val candidates = complete(sender, args) ?: return null
        // Keeps only candidates that start with the last argument.
        return CommandBase.func_71531_a(args, candidates)
    }

    /** Candidates matched against the last argument; `null` for none. */
    open fun complete(sender: ICommandSender, args: Array<String>): List<String>? = null

    protected fun reply(player: EntityPlayerMP, text: String) = ServerChat.notify(player, text)

    protected fun playerNames(): List<String> = ServerChat.onlinePlayers().map { it.func_70005_c_() }

    /** Checks online players first, then the username cache, so offline players resolve too. */
    protected fun resolveId(name: String): Pair<UUID, String>? {
        // Online players win, returning their current name and UUID.
        ServerChat.onlineByName(name)?.let { return it.func_110124_au() to it.func_70005_c_() }
        // Null when no server instance is running, so lookup gives up.
        val cache = MinecraftServer.func_71276_C()?.func_152358_ax() ?: return null
        val profile: GameProfile = cache.func_152655_a(name) ?: return null
        // Returns the cached profile's name, whose case may differ from the typed name.
        return profile.id to profile.name
    }
}

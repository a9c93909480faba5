package org.daltanix.dfchat.server.platform

import cpw.mods.fml.common.eventhandler.SubscribeEvent
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraftforge.common.MinecraftForge
import net.minecraftforge.event.ServerChatEvent

/**
 * Plain Forge, with no permissions plugin: a node's default decides, and operators hold every
 * OP node.
 */
class ForgePlatform : Platform {
    private var sink: ((EntityPlayerMP, String) -> Unit)? = null

    override fun getName(): String = "Forge"

    /**
     * The node is ignored: an operator holds every OP node, and everyone else holds only TRUE
     * nodes.
     */
    override fun hasPermission(player: EntityPlayerMP, node: String, default: PermDefault): Boolean =
        default == PermDefault.TRUE || player.field_71133_b.func_71203_ab().func_152596_g(player.func_146103_bH())

    /** Nothing is ever set explicitly without a permissions manager. */
    override fun isPermissionSet(player: EntityPlayerMP, node: String): Boolean = false

    // No manager to hand the node to.
    override fun registerPermission(node: String, default: PermDefault, description: String) {}

    override fun displayName(player: EntityPlayerMP): String = player.func_70005_c_()

    override fun prefix(player: EntityPlayerMP): String = ""

    override fun suffix(player: EntityPlayerMP): String = ""

    override fun group(player: EntityPlayerMP): String = ""

    override fun filterChat(player: EntityPlayerMP, message: String): String? = message

    override fun installIngress(sink: (EntityPlayerMP, String) -> Unit) {
        this.sink = sink
        // The handler is registered only after a sink is set.
        MinecraftForge.EVENT_BUS.register(this)
    }

    /** The game does not broadcast the line itself; the chat routes it. */
    @SubscribeEvent
    fun onServerChat(event: ServerChatEvent) {
        val sink = sink ?: return
        // Cancelling stops the game's own broadcast, leaving delivery entirely to the sink.
        event.isCanceled = true
        sink(event.player, event.message)
    }
}

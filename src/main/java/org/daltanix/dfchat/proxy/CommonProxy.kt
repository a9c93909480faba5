/*
 * Routes FML lifecycle events to ServerChat on both sides, each hook forwarding to a single
 * ServerChat call. ClientProxy extends preInit and init by calling these first. The three server
 * lifecycle hooks are not open, so both proxies handle server start and stop identically. Player
 * lookup reads the context's server handler.
 */
package org.daltanix.dfchat.proxy

import cpw.mods.fml.common.event.FMLInitializationEvent
import cpw.mods.fml.common.event.FMLPreInitializationEvent
import cpw.mods.fml.common.event.FMLServerStartedEvent
import cpw.mods.fml.common.event.FMLServerStartingEvent
import cpw.mods.fml.common.event.FMLServerStoppingEvent
import cpw.mods.fml.common.network.simpleimpl.MessageContext
import net.minecraft.entity.player.EntityPlayer
import org.daltanix.dfchat.network.ChatLineMessage
import org.daltanix.dfchat.network.HelloMessage
import org.daltanix.dfchat.network.TabIconMessage
import org.daltanix.dfchat.network.TabListMessage
import org.daltanix.dfchat.network.TabUpdateMessage
import org.daltanix.dfchat.server.ServerChat

/** Shared lifecycle; the client-bound network hooks do nothing here. */
open class CommonProxy {

    open fun preInit(event: FMLPreInitializationEvent) {
        ServerChat.preInit(event)
    }

    open fun init(event: FMLInitializationEvent) = ServerChat.init()

    fun serverStarting(event: FMLServerStartingEvent) = ServerChat.serverStarting(event)

    fun serverStarted(event: FMLServerStartedEvent) = ServerChat.serverStarted()

    fun serverStopping(event: FMLServerStoppingEvent) = ServerChat.serverStopping()

    /**
     * Reads the server-side net handler, so it suits messages received on the server; ClientProxy
     * overrides it for client-side contexts.
     */
    open fun getPlayerEntity(ctx: MessageContext): EntityPlayer? = ctx.serverHandler.field_147369_b

    open fun onHello(message: HelloMessage) {}

    open fun onTabList(message: TabListMessage) {}

    open fun onTabUpdate(message: TabUpdateMessage) {}

    open fun onChatLine(message: ChatLineMessage) {}

    open fun onTabIcon(message: TabIconMessage) {}
}

/*
 * Adds the client side to the shared proxy. Pre-init and init run the common ServerChat setup
 * first, then ClientChat setup and event registration. Incoming client-bound messages go to
 * ClientChat instead of the empty base hooks.
 */
package org.daltanix.dfchat.proxy

import cpw.mods.fml.common.FMLCommonHandler
import cpw.mods.fml.common.event.FMLInitializationEvent
import cpw.mods.fml.common.event.FMLPreInitializationEvent
import cpw.mods.fml.common.network.simpleimpl.MessageContext
import net.minecraft.client.Minecraft
import net.minecraft.entity.player.EntityPlayer
import net.minecraftforge.common.MinecraftForge
import org.daltanix.dfchat.client.ClientChat
import org.daltanix.dfchat.client.ClientEvents
import org.daltanix.dfchat.network.ChatLineMessage
import org.daltanix.dfchat.network.HelloMessage
import org.daltanix.dfchat.network.TabIconMessage
import org.daltanix.dfchat.network.TabListMessage
import org.daltanix.dfchat.network.TabUpdateMessage

class ClientProxy : CommonProxy() {

    override fun preInit(event: FMLPreInitializationEvent) {
        super.preInit(event)
        ClientChat.preInit(event)
    }

    override fun init(event: FMLInitializationEvent) {
        super.init(event)
        val events = ClientEvents()
        MinecraftForge.EVENT_BUS.register(events)
        // One ClientEvents instance is registered on both the Forge and FML buses, so its handlers
        // receive events posted on either one.
        FMLCommonHandler.instance().bus().register(events)
    }

    /**
     * When the message arrived on the client, the player comes from the Minecraft client instance.
     * Server-side contexts fall through to the base, which reads the player from the server
     * handler.
     */
    override fun getPlayerEntity(ctx: MessageContext): EntityPlayer? =
        if (ctx.side.isClient) Minecraft.func_71410_x().field_71439_g else super.getPlayerEntity(ctx)

    override fun onHello(message: HelloMessage) = ClientChat.onHello(message)

    override fun onTabList(message: TabListMessage) = ClientChat.onTabList(message)

    override fun onTabUpdate(message: TabUpdateMessage) = ClientChat.onTabUpdate(message)

    override fun onChatLine(message: ChatLineMessage) = ClientChat.onChatLine(message)

    override fun onTabIcon(message: TabIconMessage) = ClientChat.onTabIcon(message)
}

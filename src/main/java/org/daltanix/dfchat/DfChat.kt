/*
 * Serves as the mod entry point: FML calls each lifecycle handler in turn, and each one hands its
 * event to the side-specific proxy. During pre-initialisation, network packets are registered
 * before the proxy's own setup runs. The companion object holds the shared mod id, name and
 * logger, plus the instance and proxy that FML injects.
 */
package org.daltanix.dfchat

import cpw.mods.fml.common.Mod
import cpw.mods.fml.common.SidedProxy
import cpw.mods.fml.common.event.FMLInitializationEvent
import cpw.mods.fml.common.event.FMLPreInitializationEvent
import cpw.mods.fml.common.event.FMLServerStartedEvent
import cpw.mods.fml.common.event.FMLServerStartingEvent
import cpw.mods.fml.common.event.FMLServerStoppingEvent
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.daltanix.dfchat.network.PacketDispatcher
import org.daltanix.dfchat.proxy.CommonProxy

@Mod(modid = DfChat.MOD_ID, name = DfChat.MOD_NAME, useMetadata = true, guiFactory = "org.daltanix.dfchat.client.DfChatGuiFactory")
class DfChat {
    @Mod.EventHandler
    fun preInit(event: FMLPreInitializationEvent) {
        // Packets are registered here, before any proxy setup code runs.
        PacketDispatcher.registerPackets()
        proxy.preInit(event)
    }

    @Mod.EventHandler
    fun init(event: FMLInitializationEvent) {
        proxy.init(event)
    }

    @Mod.EventHandler
    fun serverStarting(event: FMLServerStartingEvent) {
        proxy.serverStarting(event)
    }

    @Mod.EventHandler
    fun serverStarted(event: FMLServerStartedEvent) {
        proxy.serverStarted(event)
    }

    @Mod.EventHandler
    fun serverStopping(event: FMLServerStoppingEvent) {
        proxy.serverStopping(event)
    }

    companion object {
        const val MOD_ID = "dfchat"
        const val MOD_NAME = "Daltanix Chat"

        @JvmField
        val log: Logger = LogManager.getLogger(MOD_ID)

        @Mod.Instance(MOD_ID)
        lateinit var instance: DfChat

        /**
         * FML fills this with ClientProxy on the client and CommonProxy on the server; reading it
         * before injection throws.
         */
        @SidedProxy(clientSide = "org.daltanix.dfchat.proxy.ClientProxy", serverSide = "org.daltanix.dfchat.proxy.CommonProxy")
        lateinit var proxy: CommonProxy
    }
}

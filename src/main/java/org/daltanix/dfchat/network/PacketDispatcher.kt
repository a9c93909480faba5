/*
 * Sets up one network channel named by DfChat.MOD_ID and registers each message class on it, each
 * getting a numeric id from a running counter. Whether a class extends AbstractServerMessage
 * decides the side that handles it. registerPackets has to run before sendTo (one player) or
 * sendToServer is used.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.common.network.NetworkRegistry
import cpw.mods.fml.common.network.simpleimpl.IMessage
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper
import cpw.mods.fml.relauncher.Side
import net.minecraft.entity.player.EntityPlayerMP
import org.daltanix.dfchat.DfChat

/** Central registry for every DF Chat message, on channel `dfchat`. */
object PacketDispatcher {
    private val channel: SimpleNetworkWrapper =
        NetworkRegistry.INSTANCE.newSimpleChannel(DfChat.MOD_ID)

    private var nextId = 0

    /**
     * Ids follow call order, from HelloMessage at 0 to LineActionMessage at 9, so both ends must
     * register this same list in this same order.
     */
    fun registerPackets() {
        register(HelloMessage::class.java)
        register(TabListMessage::class.java)
        register(TabUpdateMessage::class.java)
        register(ChatLineMessage::class.java)
        register(HelloAckMessage::class.java)
        register(SayMessage::class.java)
        register(TabIconMessage::class.java)
        register(CloseTabMessage::class.java)
        register(TabOpenedMessage::class.java)
        register(LineActionMessage::class.java)
    }

    private fun <T : AbstractMessage<T>> register(type: Class<T>) {
        val side = if (AbstractServerMessage::class.java.isAssignableFrom(type))
            Side.SERVER else Side.CLIENT
        // Each class is its own handler, so type is passed twice; nextId++ hands out the current
        // id and then advances it.
        channel.registerMessage(type, type, nextId++, side)
    }

    fun sendTo(message: IMessage, player: EntityPlayerMP) = channel.sendTo(message, player)
    fun sendToServer(message: IMessage) = channel.sendToServer(message)
}

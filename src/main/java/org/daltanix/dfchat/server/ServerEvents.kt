/*
 * Forwards FML login, logout and dimension-change events to ServerChat for server-side players
 * only, and drives periodic saving from the server tick.
 */
package org.daltanix.dfchat.server

import cpw.mods.fml.common.eventhandler.SubscribeEvent
import cpw.mods.fml.common.gameevent.PlayerEvent.PlayerChangedDimensionEvent
import cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent
import cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedOutEvent
import cpw.mods.fml.common.gameevent.TickEvent.Phase
import cpw.mods.fml.common.gameevent.TickEvent.ServerTickEvent

import net.minecraft.entity.player.EntityPlayerMP

class ServerEvents {
    /**
     * Counts completed server ticks since the last save; it is reset to zero after each save.
     */
    private var ticks = 0

    @SubscribeEvent
    fun onLogin(event: PlayerLoggedInEvent) {
        (event.player as? EntityPlayerMP)?.let { ServerChat.onLogin(it) }
    }

    @SubscribeEvent
    fun onLogout(event: PlayerLoggedOutEvent) {
        (event.player as? EntityPlayerMP)?.let { ServerChat.onLogout(it) }
    }

    @SubscribeEvent
    fun onChangedDimension(event: PlayerChangedDimensionEvent) {
        (event.player as? EntityPlayerMP)?.let { ServerChat.onChangedDimension(it) }
    }

    @SubscribeEvent
    fun onServerTick(event: ServerTickEvent) {
        // ServerTickEvent fires in both START and END phases, so filtering to END advances the
        // counter once per tick.
        if (event.phase != Phase.END) return
        // Assumes 20 ticks per second, e.g. 300 seconds gives 6000 ticks; an interval of zero or
        // less makes this true on every tick.
        if (++ticks >= ServerChat.config.saveIntervalSeconds * 20) {
            ticks = 0
            ServerChat.saveDirty()
        }
    }
}

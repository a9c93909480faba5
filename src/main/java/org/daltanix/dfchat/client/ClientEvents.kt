package org.daltanix.dfchat.client

import cpw.mods.fml.client.event.ConfigChangedEvent
import cpw.mods.fml.common.eventhandler.EventPriority
import cpw.mods.fml.common.eventhandler.SubscribeEvent
import cpw.mods.fml.common.gameevent.TickEvent
import cpw.mods.fml.common.network.FMLNetworkEvent
import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly
import java.util.concurrent.atomic.AtomicBoolean
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiChat
import net.minecraft.client.gui.GuiNewChat
import net.minecraftforge.client.event.GuiOpenEvent
import org.daltanix.dfchat.DfChat

/**
 * Client lifecycle glue: swap the chat gui in when the screen is opened,
 * and reset chat state on the next tick after a disconnect.
 */
@SideOnly(Side.CLIENT)
class ClientEvents {

    private val resetPending = AtomicBoolean(false)
    private var conflictReported = false

    @SubscribeEvent(priority = EventPriority.LOW)
    fun onGuiOpen(event: GuiOpenEvent) {
        val gui = event.gui
        // Only a plain vanilla chat screen is replaced, and its pre-filled text is carried over.
        // Running at LOW priority lets other handlers replace the screen first, and those
        // replacements are left alone.
        if (DfGuiChat.isPlainVanillaChat(gui)) {
            event.gui = DfGuiChat((gui as GuiChat).field_146409_v)
        }
    }

    @SubscribeEvent
    fun onClientTick(event: TickEvent.ClientTickEvent) {
        if (event.phase != TickEvent.Phase.START) return
        // getAndSet clears the flag in the same step it is read, so one disconnect causes at most
        // one reset, and it happens on the client thread.
        if (resetPending.getAndSet(false)) ClientChat.reset()
        // Runs on every tick because the HUD chat can be absent or rebuilt; once our chat is in
        // place this returns at its first check.
        installChat()
    }

    /** Live-apply saved config: re-read values and play any changed sound. */
    @SubscribeEvent
    fun onConfigChanged(event: ConfigChangedEvent.OnConfigChangedEvent) {
        if (event.modID == DfChat.MOD_ID) {
            ClientChat.config.applyChanges().forEach(ClientChat::playSound)
        }
    }

    /**
     * Swaps our chat in over the HUD's vanilla GuiNewChat. If another mod has
     * already replaced it, logs the conflict once and leaves it in place.
     */
    private fun installChat() {
        val ingame = Minecraft.func_71410_x().field_71456_v ?: return
        val current = ingame.field_73840_e
        if (current is DfNewChat) return
        // An exact class match is needed: a subclass of GuiNewChat means another mod owns the
        // chat, so it is not overwritten.
        if (current.javaClass != GuiNewChat::class.java) {
            // Logged only once, because this check repeats on every tick.
            if (!conflictReported) {
                conflictReported = true
                DfChat.log.error(
                    "Chat is already replaced by {}; remove that mod to use Daltanix Chat",
                    current.javaClass.name,
                )
            }
            return
        }
        val replacement = DfNewChat(Minecraft.func_71410_x())
        // carry over the sent-message history
        @Suppress("UNCHECKED_CAST")
        for (line in current.func_146238_c() as List<String>) {
            replacement.func_146239_a(line)
        }
        ingame.field_73840_e = replacement
        DfChat.log.info("Chat replaced by Daltanix Chat (was {})", current.javaClass.name)
    }

    @SubscribeEvent
    fun onDisconnect(event: FMLNetworkEvent.ClientDisconnectionFromServerEvent) {
        // Only a flag is set here; the reset itself waits for the next client tick start.
        resetPending.set(true)
    }
}

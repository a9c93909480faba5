/*
 * Boots DfChat and any extra mod classes as Forge would, then drives a server and, unless
 * dedicated, one client from text action lines, collecting what players are shown into out. start
 * must come first: it builds the server and client, hooks the server's chat output and the chat
 * view's line listener, instantiates the mods, fills their @SidedProxy and @Mod.Instance fields
 * and fires the lifecycle events in order. Each run line performs one action and then one tick. A
 * tick advances the server, then the client, and records the client's tab list only when its text
 * changed. stop disconnects a client that still holds a player before firing the stopping event.
 */
package org.daltanix.dfchat.example

import cpw.mods.fml.common.FMLCommonHandler
import cpw.mods.fml.common.Mod
import cpw.mods.fml.common.SidedProxy
import cpw.mods.fml.common.event.FMLInitializationEvent
import cpw.mods.fml.common.event.FMLPreInitializationEvent
import cpw.mods.fml.common.event.FMLServerStartedEvent
import cpw.mods.fml.common.event.FMLServerStartingEvent
import cpw.mods.fml.common.event.FMLServerStoppingEvent
import cpw.mods.fml.common.eventhandler.EventBus
import cpw.mods.fml.common.network.FMLNetworkEvent
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.util.function.BiConsumer
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiNewChat
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.server.MinecraftServer
import net.minecraft.util.EnumChatFormatting
import net.minecraft.util.IChatComponent
import org.daltanix.dfchat.DfChat
import org.daltanix.dfchat.client.ChatTab

/**
 * The game's part: loads DfChat and [mods] as Forge does (a client with its integrated server, or a
 * dedicated server), then runs actions typed one a line. What players are shown goes to [out].
 */
class Game(val dir: File, val dedicated: Boolean = false, val mods: List<String> = emptyList()) {
    /**
     * Lines in the order they happened: server lines as "NAME| text", client lines as "CLIENT|TAB|
     * text" ("-" when the view belongs to no tab), and tab snapshots as "CLIENT tabs: …".
     */
    val out: MutableList<String> = mutableListOf()
    lateinit var server: MinecraftServer
    var mc: Minecraft? = null
    /**
     * Mod instances in load order, DfChat first; fire walks them in this order.
     */
    private val loaded = mutableListOf<Any>()
    /**
     * Set by the client action; stays empty until a player logs in through the client, so earlier
     * client lines start with "|".
     */
    private var clientName = ""
    /**
     * The last tab snapshot text, so that tick appends a snapshot only when it differs.
     */
    private var shownTabs = ""

    fun start() {
        // Runs before any mod is built, so only handlers registered during this start stay on the
        // bus.
        EventBus.clearAll()
        server = MinecraftServer(File(dir, "world"))
        mc = if (dedicated) null else Minecraft(dir)
        MinecraftServer.chatOutput = BiConsumer { name, line -> out += "$name| ${plain(line)}" }
        // The view is matched to a tab by identity, not equality.
        GuiNewChat.lineListener = BiConsumer { view, line ->
            out += "$clientName|${tabs().firstOrNull { it.view === view }?.id ?: "-"}| ${plain(line)}"
        }
        // DfChat comes first, then the --mod classes in the order given; each needs a no-argument
        // constructor.
        for (name in listOf(DfChat::class.java.name) + mods) loaded += Class.forName(name).getDeclaredConstructor().newInstance()
        // Every loaded class must carry @Mod, since modId reads its modid; with duplicate ids
        // associateBy keeps the last mod.
        val byId = loaded.associateBy { modId(it) }
        for (mod in loaded) for (f in mod.javaClass.declaredFields) {
            val proxy = f.getAnnotation(SidedProxy::class.java)
            // A proxy field gets serverSide on a dedicated game and clientSide otherwise; an
            // instance field with an empty value gets its own mod, and an unknown id gives null.
            val value = when {
                proxy != null -> Class.forName(if (dedicated) proxy.serverSide else proxy.clientSide).getDeclaredConstructor().newInstance()
                f.isAnnotationPresent(Mod.Instance::class.java) -> byId[f.getAnnotation(Mod.Instance::class.java).value.ifEmpty { modId(mod) }]
                else -> continue
            }
            f.isAccessible = true
            // Static fields are set with a null receiver and instance fields on the mod itself.
            f.set(if (Modifier.isStatic(f.modifiers)) null else mod, value)
        }
        // Pre-init (with the config folder), init, server starting, server started, then one tick,
        // so state from the start shows up before the first action.
        fire(FMLPreInitializationEvent(File(dir, "config")))
        fire(FMLInitializationEvent())
        fire(FMLServerStartingEvent(server))
        fire(FMLServerStartedEvent())
        tick()
    }

    /**
     * One action, then one tick: `join NAME [WORLD]`, `client NAME [LANGUAGE]`, `quit NAME`, `op NAME`,
     * `world NAME WORLD`, `pos NAME X Y Z`, `NAME: TEXT`, `console: /COMMAND`, `tick [N]` (N more ticks),
     * `gui …`, `screenshot FILE`.
     */
    fun run(line: String) {
        // Split on single spaces, so two spaces in a row give an empty word.
        val w = line.trim().split(" ")
        when {
            // Tested before the NAME: case, because "console:" also ends with a colon.
            w[0] == "console:" -> server.func_71187_D().func_71556_a(server, line.substringAfter(": "))
            // "Alice: hi @Bob" speaks "hi @Bob" as Alice; the player must be online, otherwise
            // need throws.
            w[0].endsWith(":") -> need(w[0].dropLast(1)).field_71135_a.chat(line.substringAfter(": "))
            w[0] == "join" -> server.login(w[1], w.getOrElse(2) { "world" }, null)
            w[0] == "client" -> {
                val mc = mc ?: throw IllegalStateException("no client on a dedicated server")
                // "client Bob ru_RU" sets the language before login, so the first lines already
                // arrive in Russian.
                if (w.size > 2) mc.field_71474_y.field_74363_ab = w[2]
                clientName = w[1]
                server.login(w[1], "world", mc)
            }
            w[0] == "quit" -> {
                val p = need(w[1])
                server.logout(p)
                // Only the player logged in through the client takes the client down with it.
                if (p.client != null) disconnect()
            }
            w[0] == "op" -> server.addOp(w[1])
            w[0] == "world" -> need(w[1]).changeWorld(w[2])
            w[0] == "pos" -> need(w[1]).apply {
                field_70165_t = w[2].toDouble(); field_70163_u = w[3].toDouble(); field_70161_v = w[4].toDouble()
            }
            // "tick 20" runs 20 ticks here plus the one after every action, 21 in all.
            w[0] == "tick" -> repeat(w.getOrNull(1)?.toInt() ?: 1) { tick() }
            w[0] == "gui" || w[0] == "screenshot" -> clientAction(this, mc ?: throw IllegalStateException("no client"), w)
            else -> throw IllegalArgumentException("unknown action: $line")
        }
        tick()
    }

    fun stop() {
        // Disconnecting only while a player is held keeps stop from repeating a disconnect that
        // quit already did.
        if (mc?.field_71439_g != null) disconnect()
        fire(FMLServerStoppingEvent())
    }

    fun player(name: String): EntityPlayerMP? = server.func_71203_ab().func_152612_a(name)

    private fun need(name: String) = player(name) ?: throw IllegalArgumentException("$name is not online")

    /**
     * Posts the disconnection event, then clears the client's player, which is what the check in
     * stop reads.
     */
    private fun disconnect() {
        FMLCommonHandler.instance().bus().post(FMLNetworkEvent.ClientDisconnectionFromServerEvent())
        mc!!.field_71439_g = null
    }

    /** A server tick, then the client's; then the client's tabs, when they changed. */
    private fun tick() {
        server.tick()
        val mc = mc ?: return
        mc.func_71407_l()
        // A snapshot reads like "all(All,0) system(System,0) ch:global(Global,1)"; with no tabs it
        // is empty, giving "Bob tabs: ".
        val now = tabs().joinToString(" ") { "${it.id}(${it.info.title},${it.unread})" }
        if (now != shownTabs) out += "$clientName tabs: $now"
        shownTabs = now
    }

    /** ClientChat's tabs, read as the example sees them from outside. */
    @Suppress("UNCHECKED_CAST")
    private fun tabs(): List<ChatTab> {
        // A dedicated game has no client, so no tabs; lines then show "-" as their tab.
        if (mc == null) return emptyList()
        val f = Class.forName("org.daltanix.dfchat.client.ClientChat").getDeclaredField("tabs").apply { isAccessible = true }
        return f.get(null) as List<ChatTab>
    }

    private fun plain(line: IChatComponent) = EnumChatFormatting.func_110646_a(line.func_150260_c())

    private fun modId(mod: Any) = mod.javaClass.getAnnotation(Mod::class.java).modid

    /** Calls each mod's @Mod.EventHandler methods that take this event, in load order. */
    private fun fire(event: Any) {
        // Methods are taken from each mod's public methods; the first parameter is checked with
        // isInstance, so a handler declared for a supertype also gets the event.
        for (mod in loaded) for (m in mod.javaClass.methods) {
            if (!m.isAnnotationPresent(Mod.EventHandler::class.java) || !m.parameterTypes[0].isInstance(event)) continue
            try {
                m.invoke(mod, event)
            } catch (e: InvocationTargetException) {
                // Unwrapping lets the caller see the handler's own exception rather than the
                // reflection wrapper.
                throw e.cause ?: e
            }
        }
    }
}

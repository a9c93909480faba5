/*
 * Keeps the client's chat state as the server describes it and routes incoming lines into tabs. A
 * Hello whose protocol matches stores the server's limits and is acknowledged; tab lists and tab
 * updates then replace, open, close or focus tabs, and a tab that stays keeps its lines. Each chat
 * line is parsed from JSON, stamped, and added to its tab and the All tab, or to the system
 * targets when its tab is unknown; a quoted line goes first, under its own id. Reply ids and
 * action icons are kept by local line id in maps capped at LIMIT entries, and reset clears all of
 * it.
 */
package org.daltanix.dfchat.client

import cpw.mods.fml.common.event.FMLPreInitializationEvent
import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly
import java.io.ByteArrayInputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import javax.imageio.ImageIO
import net.minecraft.client.Minecraft
import net.minecraft.client.audio.PositionedSoundRecord
import net.minecraft.client.renderer.texture.DynamicTexture
import net.minecraft.util.ChatComponentText
import net.minecraft.util.IChatComponent
import net.minecraft.util.ResourceLocation
import org.daltanix.dfchat.DfChat
import org.daltanix.dfchat.common.LineAction
import org.daltanix.dfchat.common.PROTOCOL_VERSION
import org.daltanix.dfchat.common.TAB_ALL
import org.daltanix.dfchat.common.TAB_SYSTEM
import org.daltanix.dfchat.common.TabInfo
import org.daltanix.dfchat.common.TabKind
import org.daltanix.dfchat.network.ChatLineMessage
import org.daltanix.dfchat.network.HelloAckMessage
import org.daltanix.dfchat.network.HelloMessage
import org.daltanix.dfchat.network.PacketDispatcher
import org.daltanix.dfchat.network.TabIconMessage
import org.daltanix.dfchat.network.TabListMessage
import org.daltanix.dfchat.network.TabUpdateMessage

/**
 * The client's chat state: the server's tabs and what their lines carry. With no tabs (before a
 * Hello, or on a server without the mod) the chat is the game's plain one.
 */
@SideOnly(Side.CLIENT)
object ClientChat {

    /** What a line carries besides its text: the id a reply names, and its action icons. */
    class Decor(val messageId: Long, val actions: List<LineAction>, internal val text: String)

    /**
     * Set only by preInit; stamp, add and systemTargets read it.
     */
    lateinit var config: ClientConfig
        private set

    /** Ordered by TabInfo.order. */
    internal var tabs: List<ChatTab> = emptyList()
        private set
    /**
     * Empty means no chosen tab, and activeTab then falls back to the first tab.
     */
    private var activeId = ""
    internal var serverId = ""
        private set
    /**
     * Stays 0 until an accepted Hello, and reset sets it back to 0.
     */
    internal var maxLength = 0
        private set
    internal var mentionTargets: List<String> = emptyList()
        private set

    /**
     * Advanced only by nextLineId. A tab that takes a fresh id also moves it, and add relies on
     * that.
     */
    private var lastLineId = 0
    /**
     * Maps the server's line ids to local ids, so a line sent again under the same server id
     * reuses its local id.
     */
    private val lineIds = capped<String, Int>()
    private val decors = capped<Int, Decor>()
    private val chosen = capped<String, Boolean>()
    private val quotes = LinkedHashSetCapped(LIMIT)
    /**
     * Textures are released when replaced and on reset.
     */
    internal val icons = HashMap<String, ResourceLocation>()

    private val mc get() = Minecraft.func_71410_x()

    internal val activeTab: ChatTab? get() = tab(activeId) ?: tabs.firstOrNull()

    /** The open chat screen lifts the chat by the tab bar's height. */
    val openChatShift: Int get() = if (tabs.isNotEmpty() && mc.field_71462_r is DfGuiChat) -DfGuiChat.BAR else 0

    fun preInit(event: FMLPreInitializationEvent) {
        config = ClientConfig(File(event.modConfigurationDirectory, "dfchat-client.cfg"))
        reset()
    }

    fun onHello(message: HelloMessage) {
        // On a mismatch nothing is stored and no ack is sent, so no tabs arrive and the chat stays
        // plain.
        if (message.protocol != PROTOCOL_VERSION) {
            DfChat.log.warn("Server chat protocol {}, ours {}: plain chat", message.protocol, PROTOCOL_VERSION)
            return
        }
        serverId = message.serverId
        maxLength = message.maxMessageLength
        mentionTargets = message.mentionTargets
        PacketDispatcher.sendToServer(HelloAckMessage(PROTOCOL_VERSION))
    }

    fun onTabList(message: TabListMessage) {
        val old = tabs
        // keep reuses the old ChatTab objects by id, so their lines survive; sortedBy is stable,
        // so tabs with equal order keep the server's order.
        tabs = message.tabs.map { info -> keep(old, info) }.sortedBy { it.info.order }
        // An unknown focus id is ignored, and activeTab then falls back to the first tab if the
        // old one is gone.
        focus(message.focusTabId)
    }

    fun onTabUpdate(message: TabUpdateMessage) {
        when (message.op) {
            // The old entry with the same id is dropped and replaced by keep's result, which is
            // the same object with new info, so its lines stay; an OPEN without a tab does
            // nothing.
            TabUpdateMessage.Op.OPEN -> message.tab?.let { info ->
                tabs = (tabs.filter { it.id != info.id } + keep(tabs, info)).sortedBy { it.info.order }
            }
            TabUpdateMessage.Op.CLOSE -> {
                tabs = tabs.filter { it.id != message.tabId }
                // Clearing the id makes activeTab fall back to the first remaining tab.
                if (activeId == message.tabId) activeId = ""
            }
            TabUpdateMessage.Op.FOCUS -> focus(message.tabId)
        }
    }

    /** A tab that is replaced keeps its lines. */
    private fun keep(old: List<ChatTab>, info: TabInfo) =
        (old.firstOrNull { it.id == info.id } ?: ChatTab(info)).also { it.info = info }

    internal fun tab(id: String) = tabs.firstOrNull { it.id == id }

    /**
     * Focusing also marks the tab read; an unknown id changes nothing.
     */
    internal fun focus(id: String) {
        val tab = tab(id) ?: return
        activeId = id
        tab.markRead()
    }

    fun onChatLine(message: ChatLineMessage) {
        // An empty or malformed line is dropped.
        val line = parse(message.json) ?: return
        val tab = tab(message.tabId)
        // distinct keeps a line from being added twice when its tab is the All tab itself.
        val targets = if (tab == null) systemTargets() else listOfNotNull(tab, tab(TAB_ALL)).distinct()
        // The quote goes into every target before the line, under a fresh id that quotes records,
        // and never joins a repeat run.
        parse(message.quoteJson)?.let { quote ->
            val id = nextLineId()
            quotes.add(id)
            targets.forEach { it.add(quote, id, tick(), false) }
        }
        // Two messages with the same lineId, say "x", both get the local id first handed out for
        // "x", for example 7. An empty lineId passes 0, and the tab then picks an id.
        val id = if (message.lineId.isEmpty()) 0 else lineIds.getOrPut(message.lineId) { nextLineId() }
        // A Decor is kept only when the line has a message id or actions.
        val decor = if (message.messageId == 0L && message.actions.isEmpty()) null
            else Decor(message.messageId, message.actions, line.func_150260_c())
        add(targets, line, id, decor, message.flags)
    }

    /** A line without a tab: command replies, other mods, the server's notices. */
    internal fun onSystemLine(line: IChatComponent, id: Int) = add(systemTargets(), line, id, null, 0)

    /**
     * The System and All tabs, plus the active channel tab when the config asks for it.
     */
    private fun systemTargets() = listOfNotNull(tab(TAB_SYSTEM), tab(TAB_ALL),
        activeTab?.takeIf { config.showSystemInChannelTab && it.info.kind == TabKind.CHANNEL }).distinct()

    private fun add(targets: List<ChatTab>, line: IChatComponent, id: Int, decor: Decor?, flags: Int) {
        val shown = stamp(line)
        for (tab in targets) {
            val before = lastLineId
            tab.add(shown, id, tick(), config.groupSpam)
            // With no id of its own the tab took a fresh one, unless the line joined a repeat run.
            val used = if (id != 0) id else if (lastLineId != before) lastLineId else 0
            if (decor != null && used != 0) decors[used] = decor
        }
        // The player's own lines set no unread count, no mention mark and no sound.
        if (flags and ChatLineMessage.FLAG_OWN != 0) return
        // The home tab is the line's own tab, or the System tab for system lines.
        val home = targets.firstOrNull()
        // The active tab and the All tab never collect unread counts.
        if (home != null && home !== activeTab && home.id != TAB_ALL) {
            if (config.unreadMarkers) home.unread++
            if (flags and ChatLineMessage.FLAG_MENTION != 0) home.mentioned = true
        }
        // A line flagged for both plays both sounds.
        if (flags and ChatLineMessage.FLAG_SOUND != 0) playSound(config.privateMessageSound)
        if (flags and ChatLineMessage.FLAG_MENTION != 0) playSound(config.mentionSound)
    }

    private fun stamp(line: IChatComponent): IChatComponent {
        if (!config.timestamps) return line
        // A bad format pattern gives an empty time, but the coloured prefix is still added.
        val time = runCatching { SimpleDateFormat(config.timestampFormat).format(Date()) }.getOrDefault("")
        return ChatComponentText("§${config.timestampColor}$time ").func_150257_a(line)
    }

    /**
     * Empty JSON gives null without parsing; malformed JSON also gives null.
     */
    private fun parse(json: String): IChatComponent? = if (json.isEmpty()) null else
        runCatching { IChatComponent.Serializer.func_150699_a(json) }.getOrNull()

    /**
     * Gives 0 while the game has no in-game GUI.
     */
    private fun tick() = mc.field_71456_v?.func_73834_c() ?: 0

    fun onTabIcon(message: TabIconMessage) {
        // An unreadable image is ignored, and the old icon stays.
        val image = runCatching { ImageIO.read(ByteArrayInputStream(message.png)) }.getOrNull() ?: return
        val textures = mc.func_110434_K()
        // The old texture is released before its replacement is registered.
        icons.remove(message.iconId)?.let { textures.func_147645_c(it) }
        icons[message.iconId] = textures.func_110578_a("dfchat_tab", DynamicTexture(image))
    }

    /**
     * Pre-increment makes the first id 1, so 0 is never handed out and stands for "no id".
     */
    fun nextLineId(): Int = ++lastLineId

    fun isQuote(lineId: Int): Boolean = quotes.contains(lineId)

    fun decor(lineId: Int): Decor? = decors[lineId]

    /**
     * Keyed by the action id alone, not by line.
     */
    fun isChosen(action: LineAction): Boolean = chosen.containsKey(action.id)

    /** One chosen action per group on a line. */
    internal fun choose(lineId: Int, action: LineAction) {
        // Clears the other choices of the same group on that line; with no Decor it only records
        // the choice.
        decor(lineId)?.actions?.filter { it.group == action.group }?.forEach { chosen.remove(it.id) }
        chosen[action.id] = true
    }

    fun reset() {
        tabs = emptyList()
        activeId = ""
        serverId = ""
        maxLength = 0
        mentionTargets = emptyList()
        lineIds.clear()
        decors.clear()
        chosen.clear()
        quotes.clear()
        icons.values.forEach { mc?.func_110434_K()?.func_147645_c(it) }
        icons.clear()
    }

    fun playSound(name: String) {
        // The NO_SOUND setting turns the sound off.
        if (name == ClientConfig.NO_SOUND) return
        mc.func_147118_V().func_147682_a(PositionedSoundRecord.func_147674_a(ResourceLocation(name), 1f))
    }

    private const val LIMIT = 500

    /**
     * Maps keep insertion order, so putting a 501st new key evicts the oldest one; putting an
     * existing key again does not refresh its place.
     */
    private fun <K, V> capped() = object : LinkedHashMap<K, V>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > LIMIT
    }
}

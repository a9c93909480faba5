/*
 * Keeps the server-side chat state and turns player input into delivered lines. That state is one
 * Chatter per online player, the channel store, assistant tabs, mention names, per-player line
 * buttons and a bounded table of quotable lines. Plain chat enters through the platform ingress
 * and client packets through onSay and the other on* handlers; each hops to MainThread, resolves a
 * target (private partner, assistant handler or channel), checks permissions and hands lines to
 * deliver(), which sends a ChatLineMessage to modded clients and plain chat to the rest. The
 * lifecycle order matters: preInit loads config and channels, init registers handlers,
 * serverStarting opens the world's player store and chat log and clears per-session maps, and
 * serverStarted registers permissions. A client counts as modded only after a HelloAck with a
 * matching protocol, and tab messages go only to modded clients.
 */
package org.daltanix.dfchat.server

import cpw.mods.fml.common.FMLCommonHandler
import cpw.mods.fml.common.event.FMLPreInitializationEvent
import cpw.mods.fml.common.event.FMLServerStartingEvent
import cpw.mods.fml.common.network.simpleimpl.IMessage
import java.io.File
import java.util.UUID
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.server.MinecraftServer
import net.minecraft.util.ChatComponentText
import net.minecraft.util.IChatComponent
import net.minecraftforge.common.DimensionManager
import net.minecraftforge.common.MinecraftForge
import org.daltanix.dfchat.api.AssistantTab
import org.daltanix.dfchat.api.ChannelMessageEvent
import org.daltanix.dfchat.api.LineButton
import org.daltanix.dfchat.api.Replyable
import org.daltanix.dfchat.common.LineAction
import org.daltanix.dfchat.common.PROTOCOL_VERSION
import org.daltanix.dfchat.common.TAB_ALL
import org.daltanix.dfchat.common.TAB_SYSTEM
import org.daltanix.dfchat.common.TabInfo
import org.daltanix.dfchat.common.TabKind
import org.daltanix.dfchat.network.ChatLineMessage
import org.daltanix.dfchat.network.HelloMessage
import org.daltanix.dfchat.network.PacketDispatcher
import org.daltanix.dfchat.network.TabIconMessage
import org.daltanix.dfchat.network.TabListMessage
import org.daltanix.dfchat.network.TabUpdateMessage
import org.daltanix.dfchat.network.TabUpdateMessage.Op
import org.daltanix.dfchat.server.Perms.ChannelPerm
import org.daltanix.dfchat.server.channel.Channel
import org.daltanix.dfchat.server.channel.ChannelStore
import org.daltanix.dfchat.server.chatter.Chatter
import org.daltanix.dfchat.server.chatter.ChatterStore
import org.daltanix.dfchat.server.command.Commands
import org.daltanix.dfchat.server.config.ChatConfig
import org.daltanix.dfchat.server.platform.ForgePlatform
import org.daltanix.dfchat.server.platform.PermDefault
import org.daltanix.dfchat.server.platform.Platform

/**
 * The server side of the chat: players' chat state, channels, lines and tabs.
 *
 * Network handlers and the chat ingress may run off the server thread in the game, so they hand
 * their work to [MainThread]; it runs at the start of the next server tick.
 */
object ServerChat {
    /**
     * Set in preInit and replaced by reload; reading it before preInit throws.
     */
    lateinit var config: ChatConfig
    lateinit var platform: Platform
    /**
     * reload swaps in a new store, and membership is then re-added from each online chatter's
     * channel list.
     */
    lateinit var channels: ChannelStore

    /** `<config>/dfchat`: config.yml and channels/. */
    internal lateinit var configDir: File
        private set

    /**
     * The lambdas give the formatter the current config and platform, so it sees a reloaded config
     * without being rebuilt.
     */
    private val formatter = Formatter({ config }, { platform })
    /**
     * Per-world player files, set in serverStarting; logins, logouts and saves need it.
     */
    private lateinit var store: ChatterStore
    /**
     * Null before serverStarting and after serverStopping; lines are not logged then.
     */
    private var chatLog: ChatLog? = null

    /**
     * Holds only online players: an entry is added at login and removed at logout. Handlers that
     * get null from chatter() return early.
     */
    private val chatters = HashMap<UUID, Chatter>()
    /**
     * Insertion order is kept, so assistant tabs are listed in registration order; re-registering
     * an id replaces the tab in its old place.
     */
    private val assistants = LinkedHashMap<String, AssistantTab>()
    /** Registered `@` names (as registered) and their colours. */
    private val mentionTargets = LinkedHashMap<String, Char>()
    /** Assistant tabs each player opened since logging in. */
    private val opened = HashMap<UUID, MutableSet<String>>()
    /** Each player's line buttons by action id. */
    private val actions = HashMap<UUID, MutableMap<String, (EntityPlayerMP) -> Unit>>()
    /** Recent lines that can be replied to, by messageId. */
    private val recent = bounded<Long, Quote>(512)
    /**
     * Both counters are pre-incremented, so the first id is 1 and 0 can stand for none.
     */
    private var lastMessageId = 0L
    private var lastActionId = 0L

    /**
     * A conversation tab id is this prefix followed by the partner's UUID; partnerOf reverses it.
     */
    private const val CONVERSATION = "pm:"
    /**
     * The code characters that colours() may let through, each subject to the player's
     * permissions.
     */
    private const val CODES = "0123456789abcdefklmnor"
    private val TWITTER = Regex("@([A-Za-z0-9_]{2,16}) (.+)")
    /**
     * Tab lists start with these two tabs; System is sent read-only and All is not.
     */
    private val ALL_TAB = TabInfo(TAB_ALL, "All", 'f', 0, TabKind.SYSTEM, false, "", titleRu = "Все")
    private val SYSTEM_TAB = TabInfo(TAB_SYSTEM, "System", '7', 1, TabKind.SYSTEM, true, "", titleRu = "Система")

    /**
     * A line's author display name and code-stripped text, kept so replies can quote it.
     */
    private class Quote(val author: String, val text: String)

    // ---- lifecycle ----

    fun preInit(event: FMLPreInitializationEvent) {
        configDir = File(event.modConfigurationDirectory, "dfchat")
        config = ChatConfig.load(File(configDir, "config.yml"))
        platform = ForgePlatform()
        channels = ChannelStore(File(configDir, "channels"))
        // Assistant tabs and mention targets are cleared here, so registrations made before
        // preInit are lost.
        assistants.clear()
        mentionTargets.clear()
        // First start: the default channel exists, so players can talk at once.
        if (channels.all.isEmpty()) {
            val ch = Channel().apply { name = config.defaultChannel; normalize() }
            channels.add(ch)
            channels.save(ch)
        }
    }

    fun init() {
        FMLCommonHandler.instance().bus().register(ServerEvents())
        FMLCommonHandler.instance().bus().register(MainThread)
        platform.installIngress { player, text -> MainThread.run { onChat(player, text) } }
    }

    fun serverStarting(event: FMLServerStartingEvent) {
        // Player files and chat logs live under the save's root, so each world keeps its own.
        val dir = File(DimensionManager.getCurrentSaveRootDirectory(), "dfchat")
        store = ChatterStore(File(dir, "players"))
        chatLog = ChatLog(File(dir, "logs"))
        chatters.clear()
        opened.clear()
        actions.clear()
        recent.clear()
        // Membership exists only at runtime: it is cleared at start and rebuilt as players log in.
        channels.all.forEach { it.members.clear() }
        Commands.register(event)
    }

    fun serverStarted() {
        // Permission registration needs the channel list, so it comes after channel loading and
        // runs again in reload.
        Perms.register(platform, channels.all)
        Commands.registerPermissions(platform)
    }

    fun serverStopping() {
        channels.saveAll()
        chatters.values.forEach(store::save)
        chatLog?.close()
        chatLog = null
    }

    /**
     * Only chatters marked dirty are saved; a change that doesn't set dirty is written at logout,
     * at stop or by saveAll.
     */
    fun saveDirty() = chatters.values.filter { it.dirty }.forEach(store::save)

    fun saveConfig() = ChatConfig.save(File(configDir, "config.yml"), config)

    internal fun saveAll() {
        saveConfig()
        channels.saveAll()
        chatters.values.forEach(store::save)
    }

    /** Reads config.yml and the channels again; who is in which channel stays. */
    fun reload() {
        config = ChatConfig.load(File(configDir, "config.yml"))
        channels = ChannelStore(File(configDir, "channels"))
        for (p in onlinePlayers()) {
            val c = chatter(p) ?: continue
            // Channels missing from the new files are dropped from each chatter before membership
            // is re-added.
            c.channels.retainAll { channels.find(it) != null }
            joined(c).forEach { it.members += p.func_110124_au() }
            fixFocus(c)
            // Each player then gets a fresh tab list, which is sent only to modded clients.
            sendTabList(p)
        }
        Perms.register(platform, channels.all)
    }

    // ---- players ----

    fun onLogin(player: EntityPlayerMP) {
        val id = player.func_110124_au()
        val c = store.load(id, player.func_70005_c_())
        chatters[id] = c
        // A chatter with no existing channel gets the default channel plus the auto-join ones; the
        // player's autojoin node counts only where it is set (see isSet).
        if (c.channels.none { channels.find(it) != null }) {
            channels.find(config.defaultChannel)?.let { c.channels += it.name.lowercase() }
            channels.all.filter { it.autoJoin || isSet(player, ChannelPerm.AUTOJOIN, it) }
                .forEach { c.channels += it.name.lowercase() }
        }
        // The force nodes apply at each login; force-leave runs second, so it wins when both are
        // set for a channel.
        for (ch in channels.all) {
            if (isSet(player, ChannelPerm.FORCE_JOIN, ch)) c.channels += ch.name.lowercase()
            if (isSet(player, ChannelPerm.FORCE_LEAVE, ch)) c.channels -= ch.name.lowercase()
        }
        // Removed channels are dropped here, and bans hold.
        c.channels.retainAll { channels.find(it)?.isBanned(id) == false }
        fixFocus(c)
        // Marked dirty so the adjusted channel list reaches disk.
        c.dirty = true
        for (ch in joined(c)) {
            ch.members += id
            if (ch.verbose) announce(ch, Messages.announceJoin(player.func_70005_c_()))
        }
        // Last: a modded client answers at once, and the answer finds everything in place.
        send(player, HelloMessage(PROTOCOL_VERSION, config.serverId, config.maxMessageLength, mentionTargets.keys.toList()))
    }

    /**
     * The chatter is saved on logout whether or not it is dirty; per-session opened tabs and line
     * buttons are dropped.
     */
    fun onLogout(player: EntityPlayerMP) {
        val id = player.func_110124_au()
        val c = chatters.remove(id) ?: return
        channels.all.forEach { it.members -= id }
        opened -= id
        actions -= id
        store.save(c)
    }

    /** Read-only tabs follow the channels' worlds. */
    fun onChangedDimension(player: EntityPlayerMP) = sendTabList(player)

    fun chatter(player: EntityPlayerMP): Chatter? = chatters[player.func_110124_au()]

    /**
     * Focus counts only if the channel exists and the chatter has joined it; otherwise the result
     * is null, which fixFocus replaces.
     */
    fun focusedChannel(c: Chatter): Channel? = channels.find(c.focus)?.takeIf { it.name.lowercase() in c.channels }

    fun online(id: UUID): EntityPlayerMP? = onlinePlayers().firstOrNull { it.func_110124_au() == id }

    fun onlineByName(name: String): EntityPlayerMP? = onlinePlayers().firstOrNull { it.func_70005_c_().equals(name, true) }

    /**
     * An empty list whenever any step of the lookup yields null.
     */
    fun onlinePlayers(): List<EntityPlayerMP> =
        MinecraftServer.func_71276_C()?.func_71203_ab()?.field_72404_b?.filterIsInstance<EntityPlayerMP>() ?: emptyList()

    /** Control characters and `§` codes removed, trimmed, cut to the longest message. */
    fun sanitize(text: String): String =
        Text.stripCodes(text.filterNot { it.isISOControl() }).replace("§", "").trim().take(config.maxMessageLength)

    /** A system line as plain chat; the mod's client files it under its system tab. */
    fun notify(player: EntityPlayerMP, text: String) = player.func_145747_a(Text.system(text))

    /** A line into one of [player]'s tabs; a plain client gets it as chat. */
    fun deliver(player: EntityPlayerMP, tabId: String, component: IChatComponent, flags: Int, lineId: String,
                messageId: Long = 0L, quoteJson: String = "", buttons: List<LineButton> = emptyList()) {
        // Plain clients get the component as chat, and their buttons are not registered.
        if (chatter(player)?.modded != true) return player.func_145747_a(component)
        // Each player keeps at most 256 button callbacks and the oldest is dropped first; after
        // that its id does nothing, as onLineAction ignores unknown ids.
        val own = actions.getOrPut(player.func_110124_au()) { bounded(256) }
        val lineActions = buttons.map { b ->
            val id = (++lastActionId).toString(36)
            own[id] = b.onClick
            LineAction(id, b.icon, b.group, b.hover)
        }
        send(player, ChatLineMessage(tabId, IChatComponent.Serializer.func_150696_a(component), flags, lineId,
            messageId, quoteJson, lineActions))
    }

    // ---- channels ----

    fun sendChannelMessage(player: EntityPlayerMP, ch: Channel, text: String, emote: Boolean) =
        channelMessage(player, ch, text, emote, null)

    private fun channelMessage(player: EntityPlayerMP, ch: Channel, text: String, emote: Boolean, quote: Quote?) {
        val id = player.func_110124_au()
        val c = chatter(player) ?: return
        // The checks run in this order and the first failure is reported: banned, not joined,
        // unable to speak or muted, read-only without bypass, wrong world, emote without
        // permission.
        val refusal = when {
            ch.isBanned(id) -> Messages.BANNED
            ch.name.lowercase() !in c.channels -> Messages.NO_CHANNEL
            !Perms.has(platform, player, ChannelPerm.SPEAK, ch) || c.muted || ch.isMuted(id) -> Messages.MUTED
            ch.readOnly && !Perms.has(platform, player, Perms.READ_ONLY_BYPASS) -> Messages.READ_ONLY
            !worldAllowed(player, ch) -> Messages.BAD_WORLD
            emote && !Perms.has(platform, player, ChannelPerm.EMOTE, ch) -> Messages.NO_PERMISSION
            else -> null
        }
        if (refusal != null) return notify(player, refusal)
        // Censoring runs before & codes become colours, so the censor rules see the player's &
        // text.
        val message = colours(player, ch, censor(text))
        val mentions = mentionsIn(player, message)
        val line = if (emote) formatter.emoteLine(ch, player, message, mentions)
            else formatter.channelLine(ch, player, message, mentions)
        // Each channel line is remembered for replies, whether or not anyone else hears it.
        val messageId = remember(Quote(platform.displayName(player), Text.stripCodes(message)))
        val quoteJson = quote?.let(::quoteJson) ?: ""
        val hearers = recipients(player, ch)
        for (r in hearers) {
            // The sender's copy is flagged as its own; a recipient whose lowercase name was
            // mentioned gets the mention flag.
            val flags = when {
                r === player -> ChatLineMessage.FLAG_OWN
                r.func_70005_c_().lowercase() in mentions -> ChatLineMessage.FLAG_MENTION
                else -> 0
            }
            deliver(r, ch.tabId, line, flags, "", messageId, quoteJson)
        }
        // The sender is told when nobody else heard the line, although the line is still delivered
        // to the sender.
        if (hearers.none { it !== player }) notify(player, Messages.NOBODY_HEARS)
        // The event lists all hearers, the sender included, and the quoted author and text when
        // this was a reply.
        MinecraftForge.EVENT_BUS.post(ChannelMessageEvent(player, ch.name, ch.tabId, message, hearers,
            mentions.keys, quote?.author, quote?.text))
        if (config.logChat) chatLog?.log(line.func_150260_c())
        if (config.logToConsole) MinecraftServer.func_71276_C()?.func_145747_a(line)
    }

    /** Online members who don't ignore [sender], in its world unless crossworld, within distance. */
    private fun recipients(sender: EntityPlayerMP, ch: Channel): List<EntityPlayerMP> {
        val sid = sender.func_110124_au()
        val d = ch.distance.toDouble()
        return onlinePlayers().filter { it.func_110124_au() in ch.members }.filter { r ->
            r === sender || chatter(r)?.isIgnoring(sid) != true &&
                (ch.crossworld && d <= 0 || sameWorld(r, sender)) &&
                (d <= 0 || r.func_70068_e(sender) <= d * d)
        }
    }

    /** Regex rules, each with an optional `;replacement`, else asterisks. */
    private fun censor(text: String): String = config.censors.fold(text) { t, rule ->
        val replacement = if (';' in rule) rule.substringAfter(';') else null
        Regex(rule.substringBefore(';'), RegexOption.IGNORE_CASE).replace(t) { replacement ?: "*".repeat(it.value.length) }
    }

    /** `&` codes become colours only where the player may use them. */
    private fun colours(player: EntityPlayerMP, ch: Channel, text: String): String {
        // The colour permission, or moderator status with canColorMessages, allows every code;
        // otherwise each code is checked on its own with canUseColor.
        val any = Perms.has(platform, player, ChannelPerm.COLOR, ch) ||
            ch.isModerator(player.func_110124_au()) && config.moderatorPermissions.canColorMessages
        return Text.translateAmpersand(text, CODES.filter { any || Perms.canUseColor(platform, player, ch, it) })
    }

    /** Lowercase `@` names to highlight, with their colours. */
    private fun mentionsIn(sender: EntityPlayerMP, text: String): Map<String, Char> {
        if (!config.mentions.enabled) return emptyMap()
        val out = LinkedHashMap<String, Char>()
        for (m in Text.MENTION.findAll(text)) {
            val name = m.groupValues[1]
            val target = onlineByName(name)
            out[name.lowercase()] = if (target != null && platform.canMention(sender, target)) config.mentions.color
                else mentionTargets.entries.firstOrNull { it.key.equals(name, true) }?.value ?: continue
        }
        return out
    }

    /**
     * Focus moves to the new channel only when the current focus is not a joined, existing
     * channel.
     */
    internal fun joinChannel(player: EntityPlayerMP, ch: Channel) {
        val c = chatter(player) ?: return
        c.channels += ch.name.lowercase()
        ch.members += player.func_110124_au()
        c.dirty = true
        if (c.modded) send(player, TabUpdateMessage(Op.OPEN, channelTab(player, ch)))
        if (focusedChannel(c) == null) {
            c.focus = ch.name
            if (c.modded) send(player, TabUpdateMessage(Op.FOCUS, ch.tabId))
        }
        if (ch.verbose) announce(ch, Messages.announceJoin(player.func_70005_c_()))
    }

    /**
     * Focus is replaced only if it was on this channel, and the new focus goes only to modded
     * clients.
     */
    internal fun leaveChannel(player: EntityPlayerMP, ch: Channel) {
        val c = chatter(player) ?: return
        c.channels -= ch.name.lowercase()
        ch.members -= player.func_110124_au()
        c.dirty = true
        if (c.modded) send(player, TabUpdateMessage(Op.CLOSE, ch.tabId))
        if (c.focus.equals(ch.name, true)) {
            fixFocus(c)
            focusedChannel(c)?.takeIf { c.modded }?.let { send(player, TabUpdateMessage(Op.FOCUS, it.tabId)) }
        }
    }

    /**
     * Clears any conversation focus so that plain chat goes to the channel again.
     */
    internal fun focusChannel(player: EntityPlayerMP, ch: Channel) {
        val c = chatter(player) ?: return
        c.focus = ch.name
        c.focusConversation = null
        c.dirty = true
        if (c.modded) send(player, TabUpdateMessage(Op.FOCUS, ch.tabId))
    }

    /**
     * Goes to every online member with no permission checks; deliver picks tab or plain chat per
     * client.
     */
    internal fun announce(ch: Channel, text: String) {
        val line = formatter.announceLine(ch, text)
        onlinePlayers().filter { it.func_110124_au() in ch.members }.forEach { deliver(it, ch.tabId, line, 0, "") }
    }

    /**
     * Sends each modded online member the channel's current tab info under Op.OPEN.
     */
    internal fun refreshChannel(ch: Channel) = onlinePlayers()
        .filter { it.func_110124_au() in ch.members && chatter(it)?.modded == true }
        .forEach { send(it, TabUpdateMessage(Op.OPEN, channelTab(it, ch))) }

    /** Online members lose it now, offline ones at their next login. */
    internal fun removeChannel(ch: Channel) {
        // Online players are matched by the channel's lowercase name in their own lists before the
        // channel leaves the store.
        onlinePlayers().filter { chatter(it)?.channels?.contains(ch.name.lowercase()) == true }
            .forEach { leaveChannel(it, ch) }
        channels.remove(ch)
    }

    // ---- private messages ----

    fun sendPrivate(player: EntityPlayerMP, target: EntityPlayerMP, text: String) {
        // Does nothing when the target has no chatter. Refusals are checked in order: PM
        // permission (default true), messaging oneself, and being ignored without the unignorable
        // node.
        val tc = chatter(target) ?: return
        val id = player.func_110124_au()
        when {
            !Perms.has(platform, player, Perms.PM, PermDefault.TRUE) -> return notify(player, Messages.NO_PERMISSION)
            target === player -> return notify(player, Messages.CANT_PM_SELF)
            tc.isIgnoring(id) && !Perms.has(platform, player, Perms.UNIGNORABLE) ->
                return notify(player, Messages.IGNORED_BY_TARGET)
        }
        // Both sides get the conversation tab before the lines arrive.
        openConversation(player, target)
        openConversation(target, player)
        // Each side's copy lands in the tab named after the other player.
        deliver(player, conversationId(target.func_110124_au()),
            formatter.privateLine(player, target.func_70005_c_(), text, true), ChatLineMessage.FLAG_OWN, "")
        deliver(target, conversationId(id),
            formatter.privateLine(player, player.func_70005_c_(), text, false), ChatLineMessage.FLAG_SOUND, "")
        tc.lastPmFrom = id
        // An AFK target's message is sent back to the sender; an empty AFK message is passed on as
        // null.
        tc.afkMessage?.let { notify(player, Messages.afkAutoReply(target.func_70005_c_(), it.ifEmpty { null })) }
    }

    /** Plain chat goes to [target] until the player focuses a channel. */
    fun focusConversation(player: EntityPlayerMP, target: EntityPlayerMP) {
        val c = chatter(player) ?: return
        openConversation(player, target)
        c.focusConversation = target.func_110124_au()
        if (c.modded) send(player, TabUpdateMessage(Op.FOCUS, conversationId(target.func_110124_au())))
        notify(player, Messages.nowChattingWith(target.func_70005_c_()))
    }

    private fun openConversation(player: EntityPlayerMP, partner: EntityPlayerMP) {
        val c = chatter(player) ?: return
        // add returns false for an existing partner, so the tab is sent only once per
        // conversation.
        if (c.conversations.add(partner.func_110124_au()) && c.modded)
            send(player, TabUpdateMessage(Op.OPEN, conversationTab(partner.func_110124_au())))
    }

    // ---- input ----

    /** Plain chat: twitter-style `@name text`, the focused conversation, else the focused channel. */
    private fun onChat(player: EntityPlayerMP, raw: String, quote: Quote? = null) {
        // Text that is empty after sanitizing, or that filterChat returns as null or empty, is
        // dropped.
        val c = chatter(player) ?: return
        val text = platform.filterChat(player, sanitize(raw))?.takeIf { it.isNotEmpty() } ?: return
        // The @name form applies only when the whole text matches; an unknown name is reported
        // rather than sent to the channel.
        if (config.twitterStylePrivateMessages) TWITTER.matchEntire(text)?.let { m ->
            val target = onlineByName(m.groupValues[1]) ?: return notify(player, Messages.unknownPlayer(m.groupValues[1]))
            return sendPrivate(player, target, m.groupValues[2])
        }
        // When the focused partner is offline, the text falls through to the focused channel.
        c.focusConversation?.let(::online)?.let { return sendPrivate(player, it, text) }
        val ch = focusedChannel(c) ?: return notify(player, Messages.NO_CHANNEL)
        channelMessage(player, ch, text, false, quote)
    }

    fun onHelloAck(player: EntityPlayerMP, protocol: Int) = MainThread.run {
        val c = chatter(player)
        // With a protocol mismatch the client stays plain: it gets no tabs and deliver sends it
        // plain chat.
        if (c != null && protocol == PROTOCOL_VERSION) {
            c.modded = true
            sendTabList(player)
        }
    }

    /** A line typed into a tab; [replyTo] names a recent line to quote. */
    fun onSay(player: EntityPlayerMP, tabId: String, text: String, replyTo: Long) = MainThread.run {
        val c = chatter(player) ?: return@run
        if (!takeToken(c)) return@run notify(player, Messages.RATE_LIMITED)
        // Zero, unknown or evicted ids give no quote.
        val quote = recent[replyTo]
        val assistant = assistants[tabId]
        if (tabId == TAB_ALL) return@run onChat(player, text, quote)
        val msg = sanitize(text).takeIf { it.isNotEmpty() } ?: return@run
        if (assistant != null) return@run assistant.handler.onInput(player, msg)
        val filtered = platform.filterChat(player, msg) ?: return@run
        val partner = partnerOf(tabId)
        if (partner != null) {
            val target = online(partner) ?: return@run notify(player, Messages.unknownPlayer(nameOf(partner)))
            sendPrivate(player, target, filtered)
        } else {
            channels.all.firstOrNull { it.tabId == tabId }?.let { channelMessage(player, it, filtered, false, quote) }
        }
    }

    /** A token bucket: [ChatConfig.rateLimitBurst] at most, refilled by rateLimitPerSecond. */
    private fun takeToken(c: Chatter): Boolean {
        val now = System.currentTimeMillis()
        val burst = config.rateLimitBurst.toDouble()
        c.tokens = if (c.lastRefillMs == 0L) burst
            else minOf(burst, c.tokens + (now - c.lastRefillMs) / 1000.0 * config.rateLimitPerSecond)
        c.lastRefillMs = now
        if (c.tokens < 1) return false
        c.tokens -= 1
        return true
    }

    /**
     * A conversation tab takes focus only while that conversation is still open. A joined
     * channel's tab takes focus and clears conversation focus. An assistant tab fires onFirstOpen
     * once per player per login, because logout clears opened.
     */
    fun onTabOpened(player: EntityPlayerMP, tabId: String) = MainThread.run {
        val c = chatter(player) ?: return@run
        val partner = partnerOf(tabId)
        val ch = joined(c).firstOrNull { it.tabId == tabId }
        when {
            partner != null -> if (partner in c.conversations) c.focusConversation = partner
            ch != null -> {
                c.focus = ch.name
                c.focusConversation = null
                c.dirty = true
            }
            else -> assistants[tabId]?.let { tab ->
                if (opened.getOrPut(player.func_110124_au()) { HashSet() }.add(tabId)) tab.onFirstOpen?.invoke(player)
            }
        }
    }

    /** A closed conversation tab ends that conversation. */
    fun onCloseTab(player: EntityPlayerMP, tabId: String) = MainThread.run {
        // Only conversation tabs are acted on; other ids are ignored.
        val c = chatter(player) ?: return@run
        val partner = partnerOf(tabId) ?: return@run
        c.conversations -= partner
        if (c.focusConversation == partner) c.focusConversation = null
    }

    /** Runs that button's onClick; an unknown id is ignored. */
    fun onLineAction(player: EntityPlayerMP, actionId: String) = MainThread.run {
        actions[player.func_110124_au()]?.get(actionId)?.invoke(player)
    }

    // ---- tabs ----

    internal fun sendTabList(player: EntityPlayerMP) {
        // The order is All, System, joined channels, conversations, visible assistant tabs, and
        // the list is cut to MAX_TABS, so the cut falls on the end. Focus falls back from the
        // conversation to the focused channel, then to All. Icons follow the list.
        val c = chatter(player)?.takeIf { it.modded } ?: return
        val assistantTabs = assistants.values.filter { it.visibleTo(player) }
        val tabs = listOf(ALL_TAB, SYSTEM_TAB) + joined(c).map { channelTab(player, it) } +
            c.conversations.map(::conversationTab) + assistantTabs.map(::assistantTab)
        val focus = c.focusConversation?.let(::conversationId) ?: focusedChannel(c)?.tabId ?: TAB_ALL
        send(player, TabListMessage(tabs.take(TabListMessage.MAX_TABS), focus))
        assistantTabs.forEach { t -> t.icon?.let { send(player, TabIconMessage(t.id, it)) } }
    }

    /** Read-only where the player may not speak: read-only channel, speak node, world. */
    private fun channelTab(player: EntityPlayerMP, ch: Channel): TabInfo {
        // Read-only means a read-only channel without the bypass, no speak node, or a disallowed
        // world; these are the same conditions channelMessage refuses.
        val readOnly = ch.readOnly && !Perms.has(platform, player, Perms.READ_ONLY_BYPASS) ||
            !Perms.has(platform, player, ChannelPerm.SPEAK, ch) || !worldAllowed(player, ch)
        return TabInfo(ch.tabId, ch.titleEn.ifEmpty { ch.name }, ch.color, ch.order, TabKind.CHANNEL, readOnly,
            ch.nick, titleRu = ch.titleRu)
    }

    /**
     * Closable, colour 'd', order 200, titled with nameOf the partner.
     */
    private fun conversationTab(id: UUID) =
        TabInfo(conversationId(id), nameOf(id), 'd', 200, TabKind.CONVERSATION, false, "", closable = true)

    private fun assistantTab(t: AssistantTab) = TabInfo(t.id, t.title, t.color, t.order, TabKind.ASSISTANT, false,
        t.hint, titleRu = t.titleRu, hintRu = t.hintRu)

    // ---- API ----

    /** The tab appears on each modded client it is visible to, with its icon. */
    fun registerAssistantTab(tab: AssistantTab) {
        assistants[tab.id] = tab
        for (p in onlinePlayers()) if (chatter(p)?.modded == true && tab.visibleTo(p)) {
            send(p, TabUpdateMessage(Op.OPEN, assistantTab(tab)))
            tab.icon?.let { send(p, TabIconMessage(tab.id, it)) }
        }
    }

    /**
     * The names go out in HelloMessage at login, so clients already logged in don't get a later
     * registration; registering the same name again replaces its colour.
     */
    fun registerMentionTarget(name: String, color: Char) {
        mentionTargets[name] = color
    }

    /** A ready line into a channel's tab for [recipients]; false for an unknown channel. */
    fun sendToChannelRecipients(channelName: String, recipients: Collection<EntityPlayerMP>, component: IChatComponent,
                                replyable: Replyable?, buttonsFor: (EntityPlayerMP) -> List<LineButton>): Boolean {
        // There are no ban, mute or membership checks: each given recipient gets the line as is. A
        // replyable line gets a message id so it can be quoted.
        val ch = channels.find(channelName) ?: return false
        val messageId = replyable?.let { remember(Quote(it.displayName, it.text)) } ?: 0L
        recipients.forEach { deliver(it, ch.tabId, component, 0, "", messageId, buttons = buttonsFor(it)) }
        return true
    }

    // ---- helpers ----

    private fun send(player: EntityPlayerMP, message: IMessage) = PacketDispatcher.sendTo(message, player)

    /**
     * Channel names the store doesn't know are skipped.
     */
    private fun joined(c: Chatter): List<Channel> = c.channels.mapNotNull { channels.find(it) }

    /**
     * Focus becomes empty when no channel is joined.
     */
    private fun fixFocus(c: Chatter) {
        if (focusedChannel(c) == null) c.focus = joined(c).firstOrNull()?.name ?: ""
    }

    /** autojoin and the force nodes act only where set: an operator holds every OP node by default. */
    private fun isSet(player: EntityPlayerMP, perm: ChannelPerm, ch: Channel): Boolean =
        listOf(ch.name.lowercase(), "all").any { platform.isPermissionSet(player, "${Perms.PREFIX}.${perm.node}.$it") } &&
            Perms.has(platform, player, perm, ch)

    private fun worldName(p: EntityPlayerMP) = p.field_70170_p.func_72912_H().func_76065_j()

    internal fun worldAllowed(p: EntityPlayerMP, ch: Channel) = ch.worlds.isEmpty() || ch.worlds.any { it.equals(worldName(p), true) }

    /**
     * Both the dimension and the world name must match.
     */
    private fun sameWorld(a: EntityPlayerMP, b: EntityPlayerMP) = a.field_71093_bK == b.field_71093_bK && worldName(a) == worldName(b)

    private fun conversationId(partner: UUID) = CONVERSATION + partner

    /**
     * Null for non-conversation ids and for malformed UUIDs.
     */
    private fun partnerOf(tabId: String): UUID? =
        if (tabId.startsWith(CONVERSATION)) runCatching { UUID.fromString(tabId.substring(CONVERSATION.length)) }.getOrNull() else null

    /** Online name, else the profile cache's, else the id's first eight characters. */
    internal fun nameOf(id: UUID): String = online(id)?.func_70005_c_()
        ?: MinecraftServer.func_71276_C()?.func_152358_ax()?.func_152652_a(id)?.name ?: id.toString().take(8)

    /**
     * Past 512 entries the oldest are dropped, and a reply to a dropped line carries no quote.
     */
    private fun remember(quote: Quote): Long {
        recent[++lastMessageId] = quote
        return lastMessageId
    }

    /** The quoted line shown above a reply; kept short to fit the message's quote cap. */
    private fun quoteJson(q: Quote): String =
        IChatComponent.Serializer.func_150696_a(ChatComponentText("§7${q.author}: ${q.text.take(100)}"))

    /**
     * Eviction follows insertion order, and putting an existing key doesn't move it, so the
     * earliest inserted entry goes first once size exceeds max.
     */
    private fun <K, V> bounded(max: Int): MutableMap<K, V> = object : LinkedHashMap<K, V>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > max
    }
}

package org.daltanix.dfchat.server

import cpw.mods.fml.common.eventhandler.SubscribeEvent
import cpw.mods.fml.common.network.simpleimpl.IMessage
import cpw.mods.fml.common.network.simpleimpl.MessageContext
import java.io.File
import java.util.UUID
import net.minecraftforge.common.MinecraftForge
import org.daltanix.dfchat.DfChat
import org.daltanix.dfchat.api.ChannelMessageEvent
import org.daltanix.dfchat.example.Game
import org.daltanix.dfchat.network.ChatLineMessage
import org.daltanix.dfchat.network.HelloMessage
import org.daltanix.dfchat.network.PacketDispatcher
import org.daltanix.dfchat.network.TabIconMessage
import org.daltanix.dfchat.network.TabListMessage
import org.daltanix.dfchat.network.TabUpdateMessage
import org.daltanix.dfchat.proxy.CommonProxy
import org.junit.jupiter.api.Assertions.assertTrue

/** A game in [dir]: config.yml from [config], channels/Global.yml and each of [channels] (name to yml body; a Global one replaces it). */
fun startGame(dir: File, config: String = "", vararg channels: Pair<String, String>): Game {
    // Channel files live in config/dfchat/channels, and config.yml sits in its parent.
    val d = File(dir, "config/dfchat/channels").apply { mkdirs() }
    // An empty config writes no file, leaving the defaults.
    if (config.isNotEmpty()) File(d.parentFile, "config.yml").writeText(config)
    (listOf("Global" to "") + channels).forEach { (n, body) -> File(d, "$n.yml").writeText("name: $n\n$body\n") }
    // Recorded so that stopRunning stops it after each test.
    return Game(dir).also { it.start(); running = it }
}

/** The game of the running test: stopped after it, so that its chat log closes before the folder goes. */
var running: Game? = null

fun stopRunning() {
    running?.stop()
    running = null
}

fun Game.saw(vararg lines: String) = lines.forEach { assertTrue(it in out, "missing: $it\n${out.joinToString("\n")}") }

/**
 * The name-based UUID an offline player gets, so a ban or moderator entry can name a player before
 * they join.
 */
fun uuid(name: String): UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())

/** The client's player sends [message] to the server; a tick runs it. */
fun Game.send(message: IMessage) {
    PacketDispatcher.sendToServer(message)
    // Without the tick the message would stay queued.
    run("tick")
}

/** A tap on the wire to the client: records what the server sends it, then the client handles it. */
class Recorder(private val client: CommonProxy) : CommonProxy() {
    val got = mutableListOf<Any>()
    /**
     * Not recorded, only passed through.
     */
    override fun getPlayerEntity(ctx: MessageContext) = client.getPlayerEntity(ctx)
    override fun onHello(message: HelloMessage) { got += message; client.onHello(message) }
    override fun onTabList(message: TabListMessage) { got += message; client.onTabList(message) }
    override fun onTabUpdate(message: TabUpdateMessage) { got += message; client.onTabUpdate(message) }
    override fun onChatLine(message: ChatLineMessage) { got += message; client.onChatLine(message) }
    override fun onTabIcon(message: TabIconMessage) { got += message; client.onTabIcon(message) }
    inline fun <reified T> all() = got.filterIsInstance<T>()
}

/**
 * Replaces DfChat.proxy, so only messages sent after this call are recorded.
 */
fun tap() = Recorder(DfChat.proxy).also { DfChat.proxy = it }

class Heard {
    val events = mutableListOf<ChannelMessageEvent>()
    @SubscribeEvent
    fun on(event: ChannelMessageEvent) { events += event }
}

/**
 * Records events fired after this call.
 */
fun listen() = Heard().also { MinecraftForge.EVENT_BUS.register(it) }

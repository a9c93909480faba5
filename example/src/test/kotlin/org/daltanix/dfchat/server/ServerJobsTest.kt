/*
 * Tests each server-side job of DfChat through a Game, asserting on recorded output lines, on
 * network messages captured by tap, and on files under world/dfchat. Channels are given to
 * startGame as a name and YAML text. Messages a client would send go in through send, and end
 * stops the running game after every test.
 */
package org.daltanix.dfchat.server

import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.util.ChatComponentText
import org.apache.logging.log4j.Level
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.Logger
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.apache.logging.log4j.core.config.Configurator
import org.apache.logging.log4j.core.config.Property
import org.daltanix.dfchat.DfChat
import org.daltanix.dfchat.api.AssistantHandler
import org.daltanix.dfchat.api.AssistantTab
import org.daltanix.dfchat.api.DfChatApi
import org.daltanix.dfchat.api.LineButton
import org.daltanix.dfchat.api.Replyable
import org.daltanix.dfchat.common.LineIcon
import org.daltanix.dfchat.common.PROTOCOL_VERSION
import org.daltanix.dfchat.common.TAB_ALL
import org.daltanix.dfchat.common.TAB_SYSTEM
import org.daltanix.dfchat.example.Game
import org.daltanix.dfchat.network.ChatLineMessage
import org.daltanix.dfchat.network.CloseTabMessage
import org.daltanix.dfchat.network.HelloMessage
import org.daltanix.dfchat.network.LineActionMessage
import org.daltanix.dfchat.network.SayMessage
import org.daltanix.dfchat.network.TabIconMessage
import org.daltanix.dfchat.network.TabListMessage
import org.daltanix.dfchat.network.TabOpenedMessage
import org.daltanix.dfchat.network.TabUpdateMessage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** One test per job of the server side, through the mod as the game loads it. */
class ServerJobsTest {
    /**
     * A fresh folder per test, so worlds, configs and logs never carry over between tests.
     */
    @TempDir
    lateinit var dir: File

    @AfterEach
    fun end() = stopRunning()


    @Test
    fun login() {
        // Trade is limited to nether while players start in world, which is why its tab is
        // read-only; verbose makes Bob see both joins.
        val g = startGame(dir, "", "Trade" to "autoJoin: true\nverbose: true\nworlds: [nether]")
        val tap = tap()
        g.run("join Bob")
        g.run("client Alice")
        // Only Alice logs in through the client, so exactly one HelloMessage is sent.
        assertEquals(PROTOCOL_VERSION, tap.all<HelloMessage>().single().protocol)
        val list = tap.all<TabListMessage>().last()
        // The fixed tabs come first, then the channels in this order.
        assertEquals(listOf(TAB_ALL, TAB_SYSTEM, "ch:global", "ch:trade"), list.tabs.map { it.id })
        assertTrue(list.tabs.single { it.id == "ch:trade" }.readOnly)
        assertEquals("ch:global", list.focusTabId)
        g.saw("Bob| <Trade> Bob вошёл в канал", "Bob| <Trade> Alice вошёл в канал")
    }

    @Test
    fun channelChat() {
        val g = startGame(dir)
        // A full disk fails one line; once there is room again, the next line is written.
        val failed = CountDownLatch(1)
        // With the mod's level at WARN, the appender receives the warning about the failed write.
        Configurator.setLevel(DfChat.MOD_ID, Level.WARN)
        (DfChat.log as Logger).addAppender(object : AbstractAppender("failed", null, null, true, Property.EMPTY_ARRAY) {
            override fun append(event: LogEvent) = failed.countDown()
        }.apply { start() })
        val log = File(dir, "world/dfchat/logs").apply { mkdirs() }
            .resolve("chat-${SimpleDateFormat("yyyy-MM-dd").format(Date())}.log")
        // The day's log file points at /dev/full, so writing the line "lost" fails.
        Files.createSymbolicLink(log.toPath(), Paths.get("/dev/full"))
        g.run("join Alice")
        g.run("join Bob")
        g.run("Alice: lost")
        // Waits up to 5 s for that failure to be logged.
        assertTrue(failed.await(5, TimeUnit.SECONDS))
        // Removing the link lets the next line create a real log file.
        log.delete()
        val heard = listen()
        g.run("Alice: hi")
        g.saw("Alice| <Global> Alice: hi", "Bob| <Global> Alice: hi", "console| <Global> Alice: hi")
        // One chat event, with Alice and Bob as recipients in that order.
        assertEquals(listOf("Alice", "Bob"), heard.events.single().recipients.map { it.func_70005_c_() })
        stopRunning()
        // After stopping, the logs folder holds a single file with the later line.
        assertTrue(File(dir, "world/dfchat/logs").listFiles()!!.single().readText().contains("<Global> Alice: hi"))
    }

    @Test
    fun tabInput() {
        val g = startGame(dir)
        g.run("client Alice")
        g.run("join Bob")
        // Both the channel tab and TAB_ALL deliver Alice's text into Global.
        g.send(SayMessage("ch:global", "from the tab"))
        g.send(SayMessage(TAB_ALL, "from all"))
        g.saw("Bob| <Global> Alice: from the tab", "Bob| <Global> Alice: from all")
    }

    @Test
    fun privateMessages() {
        // With this option, "@Alice psst" becomes a private message; after /afk, Alice's message
        // to Bob gets an AFK notice.
        val g = startGame(dir, "twitterStylePrivateMessages: true")
        g.run("join Alice")
        g.run("join Bob")
        g.run("Bob: @Alice psst")
        g.run("Bob: /afk")
        g.run("Alice: /msg Bob hello")
        g.saw("Alice| От Bob: psst", "Bob| От Alice: hello", "Alice| Кому Bob: hello", "Alice| <AFK> Bob: отошёл")
        // "/msg Bob" with no text turns Alice's later plain lines into messages to Bob.
        g.run("Alice: /msg Bob")
        g.run("Alice: still there?")
        g.saw("Alice| Теперь вы пишете Bob", "Bob| От Alice: still there?")
    }

    @Test
    fun tabsFromTheClient() {
        val g = startGame(dir)
        var firstOpens = 0
        // onFirstOpen counts opens; opening helper twice must count once.
        DfChatApi.registerAssistantTab(AssistantTab("helper", "Helper", 'a', 50, "", Inputs(), onFirstOpen = { firstOpens++ }))
        g.run("client Alice")
        g.run("join Bob")
        // A conversation tab's id is "pm:" and the player's UUID.
        val bob = "pm:${uuid("Bob")}"
        g.run("Alice: /msg Bob")
        // Opening ch:global sends plain lines to Global, opening Bob's tab sends them to Bob, and
        // closing it goes back to Global.
        g.send(TabOpenedMessage("ch:global"))
        g.run("Alice: to all")
        g.send(TabOpenedMessage(bob))
        g.run("Alice: to Bob")
        g.send(CloseTabMessage(bob))
        g.run("Alice: all again")
        g.saw("Bob| <Global> Alice: to all", "Bob| От Alice: to Bob", "Bob| <Global> Alice: all again")
        g.send(TabOpenedMessage("helper"))
        g.send(TabOpenedMessage("helper"))
        assertEquals(1, firstOpens)
    }

    @Test
    fun lineButtons() {
        val g = startGame(dir)
        val tap = tap()
        g.run("client Alice")
        val clicks = mutableListOf<String>()
        DfChatApi.sendLine(g.player("Alice")!!, TAB_SYSTEM, ChatComponentText("Vote?"),
            buttons = listOf(LineButton(LineIcon.THUMB_UP, "vote", "Yes") { clicks += it.func_70005_c_() }))
        // The button's id comes from the last line sent; an unknown id clicks nothing, and the
        // real one calls the handler once with Alice.
        val action = tap.all<ChatLineMessage>().last().actions.single()
        g.send(LineActionMessage("unknown"))
        g.send(LineActionMessage(action.id))
        assertEquals(listOf("Alice"), clicks)
    }

    @Test
    fun dimensionChange() {
        startGame(dir, "", "Hell" to "autoJoin: true\nworlds: [nether]").apply {
            val tap = tap()
            run("client Alice")
            // Reads the flag from the newest tab list; moving to nether must send a list where
            // ch:hell is writable.
            fun readOnly() = tap.all<TabListMessage>().last().tabs.single { it.id == "ch:hell" }.readOnly
            assertTrue(readOnly())
            run("world Alice nether")
            assertFalse(readOnly())
        }
    }

    @Test
    fun saving() {
        val trade = "nick: T\nshortcut: true"
        // saveIntervalSeconds 1; the 21 ticks from "tick 20" must be enough for Alice's player
        // file to be written.
        val g = startGame(dir, "saveIntervalSeconds: 1", "Trade" to "$trade\nautoJoin: true")
        g.run("join Bob")
        g.run("join Alice")
        g.run("Alice: /ignore Bob")
        g.run("tick 20")
        // Alice's ignore is stored in her file under Bob's UUID.
        assertTrue(File(dir, "world/dfchat/players/${uuid("Alice")}.json").readText().contains("${uuid("Bob")}"))
        stopRunning()
        // Trade is rewritten without autoJoin, so after the restart Alice can still use /t only if
        // her membership was saved.
        File(dir, "config/dfchat/channels/Trade.yml").writeText("name: Trade\n$trade\n")
        // Restarted on the same folder, so everything saved above is loaded again.
        val again = Game(dir).apply { start(); running = this }
        again.run("join Alice")
        again.run("join Bob")
        again.run("Bob: hi")
        again.run("Alice: /t deals")
        again.saw("Bob| <Global> Bob: hi", "Alice| <T> Alice: deals")
        // Alice misses Bob's line because her ignore list came back from disk.
        assertFalse("Alice| <Global> Bob: hi" in again.out)
    }

    @Test
    fun api() {
        val g = startGame(dir)
        val tap = tap()
        val inputs = Inputs()
        // Registered before Alice logs in, so the target is part of her HelloMessage.
        DfChatApi.registerMentionTarget("Kristina")
        g.run("client Alice")
        assertEquals(listOf("Kristina"), tap.all<HelloMessage>().single().mentionTargets)
        // A tab added after login is pushed as a TabUpdateMessage and, since it has an icon, a
        // TabIconMessage.
        DfChatApi.registerAssistantTab(AssistantTab("helper", "Helper", 'a', 50, "Ask", inputs, icon = byteArrayOf(1)))
        assertEquals("helper", tap.all<TabUpdateMessage>().last().tabId)
        assertEquals("helper", tap.all<TabIconMessage>().single().iconId)
        g.send(SayMessage("helper", "how?"))
        // Input to the helper tab reaches the handler with the sender's name.
        assertEquals(listOf("Alice: how?"), inputs.got)
        g.run("join Bob")
        val both = listOf(g.player("Alice")!!, g.player("Bob")!!)
        assertTrue(DfChatApi.sendToChannel("global", both, ChatComponentText("news"), Replyable("k", "Kristina", "news")))
        // "global" exists so sendToChannel returns true; "nope" does not and returns false.
        assertFalse(DfChatApi.sendToChannel("nope", both, ChatComponentText("x")))
        g.saw("Bob| news")
        // Alice's client gets the line in the Global tab with a non-zero messageId.
        assertTrue(tap.all<ChatLineMessage>().last().let { it.tabId == "ch:global" && it.messageId != 0L })
        // The channel name is matched without regard to case.
        assertEquals("ch:global", DfChatApi.channelTabId("GLOBAL"))
        assertEquals(both[1], DfChatApi.onlinePlayer(uuid("Bob")))
        // Alice gave no language, so she reads as en_US.
        assertEquals("en_US", DfChatApi.playerLanguage(both[0]))
        assertEquals("server", DfChatApi.serverId)
        var ran = false
        DfChatApi.runOnServerThread { ran = true }
        // The task is queued rather than run at once; the next tick runs it.
        assertFalse(ran)
        g.run("tick")
        assertTrue(ran)
    }

    @Test
    fun commands() {
        val g = startGame(dir, "", "Trade" to "nick: T\nshortcut: true\nautoJoin: true")
        g.run("join Alice")
        g.run("join Bob")
        // Console messages read "От Консоль" for Bob and "----> Bob" for the console.
        g.run("console: /msg Bob psst")
        g.run("Alice: /w Bob hi")
        g.run("Bob: /r yes")
        g.run("Alice: /me waves")
        g.run("Alice: /t sale")
        g.run("Bob: /ignore Alice")
        // Bob ignores Alice, so her /pm is refused with a notice.
        g.run("Alice: /pm Bob x")
        g.saw("Bob| От Консоль: psst", "console| ----> Bob: psst", "Bob| От Alice: hi", "Alice| От Bob: yes",
            "Bob| <Global> * Alice waves", "Bob| <T> Alice: sale", "Alice| Игрок вас игнорирует.")
    }
}

/**
 * Records each input as "NAME: text" so tests can compare it.
 */
class Inputs : AssistantHandler {
    val got = mutableListOf<String>()
    override fun onInput(player: EntityPlayerMP, text: String) { got += "${player.func_70005_c_()}: $text" }
}

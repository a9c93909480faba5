/*
 * Checks the server's chat rules end to end through a scripted Game: channel permission checks,
 * who receives a line, refusals to speak, censors and colour codes, rate limiting, mention
 * highlighting and reply quoting. Each test starts a game in the temporary folder with startGame.
 * It drives the game with text actions through run and checks the printed lines in out, or records
 * client packets with tap and API events with listen. Nodes stands in for the platform's
 * permission answers, using a fixed map of nodes and an operator flag.
 */
package org.daltanix.dfchat.server

import java.io.File
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.util.EnumChatFormatting
import net.minecraft.util.IChatComponent
import org.daltanix.dfchat.api.DfChatApi
import org.daltanix.dfchat.example.Game
import org.daltanix.dfchat.network.ChatLineMessage
import org.daltanix.dfchat.network.PacketDispatcher
import org.daltanix.dfchat.network.SayMessage
import org.daltanix.dfchat.server.Perms.ChannelPerm
import org.daltanix.dfchat.server.channel.Channel
import org.daltanix.dfchat.server.platform.ForgePlatform
import org.daltanix.dfchat.server.platform.PermDefault
import org.daltanix.dfchat.server.platform.Platform
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The rules the jobs rest on, related cases grouped. */
class ServerRulesTest {
    /**
     * A fresh folder for each test; startGame writes config/dfchat under it, and the game's files
     * live there too.
     */
    @TempDir
    lateinit var dir: File

    /**
     * startGame registers its game in running, and this stops it after every test.
     */
    @AfterEach
    fun end() = stopRunning()

    /**
     * The counterpart of saw: each given line must be absent from the game's printed output.
     */
    private fun Game.never(vararg lines: String) = lines.forEach { assertFalse(it in out, "unexpected: $it") }

    /** Nodes set explicitly (granted or denied); the rest by default, an operator holding OP ones. */
    class Nodes(private val op: Boolean, private val set: Map<String, Boolean> = emptyMap()) : Platform by ForgePlatform() {
        /**
         * An explicitly set node wins, whether it grants or denies; otherwise a TRUE default
         * grants, and any other default grants only an operator. For example, Nodes(true,
         * mapOf("dfchat.speak.open" to false)) denies SPEAK on Open even to an operator.
         */
        override fun hasPermission(player: EntityPlayerMP, node: String, default: PermDefault) =
            set[node] ?: (default == PermDefault.TRUE || op)
        /**
         * Only nodes in the map count as set, whether granted or denied.
         */
        override fun isPermissionSet(player: EntityPlayerMP, node: String) = node in set
    }

    @Test
    fun permsWithRestrictedChannelsAndSetNodes() {
        // Alice only supplies a player object; the two channels below are built in memory and
        // passed straight to Perms.has.
        val g = startGame(dir)
        g.run("join Alice")
        val p = g.player("Alice")!!
        val open = Channel().apply { name = "Open" }
        val vip = Channel().apply { name = "Vip"; restricted = true }
        fun has(platform: Platform, perm: ChannelPerm, ch: Channel) = Perms.has(platform, p, perm, ch)
        // A non-operator may speak in an open channel but not kick, so KICK's default is not TRUE
        // here.
        assertTrue(has(Nodes(false), ChannelPerm.SPEAK, open))
        assertFalse(has(Nodes(false), ChannelPerm.KICK, open))
        assertTrue(has(Nodes(true), ChannelPerm.KICK, open))
        // Restricted blocks joining for a non-operator but not leaving; an operator still joins.
        assertFalse(has(Nodes(false), ChannelPerm.JOIN, vip))
        assertTrue(has(Nodes(false), ChannelPerm.LEAVE, vip))
        assertTrue(has(Nodes(true), ChannelPerm.JOIN, vip))
        // An explicit node for the channel (its name lower-cased, "Vip" to dfchat.join.vip) or the
        // ".all" node lets a non-operator join.
        assertTrue(has(Nodes(false, mapOf("dfchat.join.vip" to true)), ChannelPerm.JOIN, vip))
        assertTrue(has(Nodes(false, mapOf("dfchat.join.all" to true)), ChannelPerm.JOIN, vip))
        // An explicit denial beats operator status, and a denial on the ".all" node applies to
        // every channel.
        assertFalse(has(Nodes(true, mapOf("dfchat.speak.open" to false)), ChannelPerm.SPEAK, open))
        assertFalse(has(Nodes(false, mapOf("dfchat.speak.all" to false)), ChannelPerm.SPEAK, open))
    }

    @Test
    fun recipientsByIgnoreWorldAndDistance() {
        // Local reaches 10 blocks, Home is not crossworld, and both take a shortcut command from
        // their nick; Carol stands in another world.
        val g = startGame(dir, "", "Local" to "nick: Lc\nshortcut: true\nautoJoin: true\ndistance: 10",
            "Home" to "nick: Hm\nshortcut: true\nautoJoin: true\ncrossworld: false")
        g.run("join Alice")
        g.run("join Bob")
        g.run("join Carol nether")
        // Bob is 5 blocks from Alice, inside Local's distance of 10.
        g.run("pos Alice 0 64 0")
        g.run("pos Bob 5 64 0")
        g.run("Alice: /hm home")
        g.run("Alice: /lc near")
        // At 50 blocks Bob is out of range, so "far" reaches nobody and Alice gets the
        // nobody-heard notice.
        g.run("pos Bob 50 64 0")
        g.run("Alice: /lc far")
        // Once Bob ignores Alice, her Global line reaches only Carol, whom Global reaches across
        // worlds.
        g.run("Bob: /ignore Alice")
        g.run("Alice: hi")
        g.saw("Bob| <Hm> Alice: home", "Bob| <Lc> Alice: near", "Alice| Вас никто не услышал.", "Carol| <Global> Alice: hi")
        g.never("Carol| <Hm> Alice: home", "Carol| <Lc> Alice: near", "Bob| <Lc> Alice: far", "Bob| <Global> Alice: hi")
    }

    @Test
    fun refusals() {
        val sc = "shortcut: true"
        // Each channel gives one reason to refuse. Club has no autoJoin, so Alice is not in it,
        // and Bar bans Alice by her offline uuid.
        val g = startGame(dir, "", "Ro" to "$sc\nautoJoin: true\nreadOnly: true", "Far" to "$sc\nautoJoin: true\nworlds: [nether]",
            "Vip" to "$sc\nautoJoin: true\nrestricted: true", "Hush" to "$sc\nautoJoin: true\nmuted: true",
            "Club" to sc, "Bar" to "$sc\nautoJoin: true\nbans: [${uuid("Alice")}]")
        g.run("join Alice")
        // The shortcut command is the channel name lower-cased.
        listOf("ro", "far", "vip", "hush", "club", "bar").forEach { g.run("Alice: /$it text") }
        g.saw("Alice| Этот канал только для чтения.", "Alice| Этот канал недоступен в этом мире.",
            "Alice| Вы не можете писать в этот канал.", "Alice| Вы не в канале. Используйте /ch <канал>.",
            "Alice| Вы заблокированы в этом канале.")
        // Vip (restricted) and Hush (muted) both give the same "cannot write" line, so it appears
        // twice.
        assertEquals(2, g.out.count { it == "Alice| Вы не можете писать в этот канал." })
        // As an operator Alice may write in the read-only channel. She is the only player, so she
        // sees her line and the nobody-heard notice.
        g.run("op Alice")
        g.run("Alice: /ro news")
        g.saw("Alice| <Ro> Alice: news", "Alice| Вас никто не услышал.")
    }

    @Test
    fun censorsAndColourRights() {
        // 'darn;gosh' replaces darn with gosh, and the pattern 'bad\w*' masks each match with
        // asterisks of equal length: "badly" becomes "*****". Carol moderates Global.
        val g = startGame(dir, "censors: ['darn;gosh', 'bad\\w*']", "Global" to "moderators: [${uuid("Carol")}]")
        listOf("Alice", "Bob", "Carol").forEach { g.run("join $it") }
        g.run("op Alice")
        g.run("Alice: &ahello darn badly")
        g.run("Bob: &ahi")
        g.run("Carol: &bmod")
        // The operator's and moderator's colour codes are taken as formatting, while Bob's "&a"
        // stays in the text.
        g.saw("Bob| <Global> Alice: hello gosh *****", "Alice| <Global> Bob: &ahi", "Alice| <Global> Carol: mod")
    }

    @Test
    fun rateLimiting() {
        // A burst of 2 with a refill of 0.001 per second means no refill happens during the test.
        val g = startGame(dir, "rateLimitBurst: 2\nrateLimitPerSecond: 0.001")
        val tap = tap()
        g.run("client Alice")
        // Three says are queued, and the single tick below handles them all.
        repeat(3) { PacketDispatcher.sendToServer(SayMessage("ch:global", "m$it")) }
        g.run("tick")
        // Only the first two get through; the third gets one rate-limit notice. Here text strips
        // the codes and the part after the last ": " is the message body.
        assertEquals(listOf("m0", "m1"), tap.all<ChatLineMessage>().map { text(it.json).substringAfterLast(": ") })
        assertEquals(1, g.out.count { it == "Alice|system| Слишком часто, подождите немного." })
    }

    @Test
    fun mentionHighlighting() {
        val g = startGame(dir)
        val tap = tap()
        val heard = listen()
        // Registered with colour 'b', which shows as AQUA below.
        DfChatApi.registerMentionTarget("Kristina", 'b')
        g.run("client Alice")
        g.run("join Bob")
        // "@alice" matches the player Alice regardless of case, and "@Kristina" matches the
        // registered target; "@nobody" matches neither.
        g.run("Bob: hey @alice, @Kristina and @nobody")
        val line = tap.all<ChatLineMessage>().last()
        // The line carries the mention flag and no other flag.
        assertEquals(ChatLineMessage.FLAG_MENTION, line.flags)
        // The parsed parts are keyed by their own text, so "@nobody" is absent because it was not
        // split out as a part.
        val parts = IChatComponent.Serializer.func_150699_a(line.json).associateBy { it.func_150261_e() }
        assertEquals(EnumChatFormatting.YELLOW, parts.getValue("@alice").func_150256_b().func_150215_a())
        assertTrue("§l" in parts.getValue("@alice").func_150256_b().func_150218_j())
        assertEquals(EnumChatFormatting.AQUA, parts.getValue("@Kristina").func_150256_b().func_150215_a())
        assertFalse("@nobody" in parts)
        // One event is fired, and it reports the mentions lower-cased.
        assertEquals(setOf("alice", "kristina"), heard.events.single().mentions)
    }

    @Test
    fun replyQuoting() {
        val g = startGame(dir)
        val tap = tap()
        val heard = listen()
        g.run("client Alice")
        g.run("join Bob")
        g.run("Bob: question?")
        val asked = tap.all<ChatLineMessage>().last()
        // A line that replies to nothing has an empty quote.
        assertEquals("", asked.quoteJson)
        // The reply names the messageId of the line it answers.
        g.send(SayMessage("ch:global", "answer", asked.messageId))
        // The quote shows the quoted author and text as "author: text".
        assertEquals("Bob: question?", text(tap.all<ChatLineMessage>().last().quoteJson))
        g.saw("Bob| <Global> Alice: answer")
        heard.events.last().let { assertEquals("Bob" to "question?", it.replyToAuthor to it.replyToText) }
    }

    /**
     * Parses a line's JSON and strips its formatting codes, leaving the plain text.
     */
    private fun text(json: String) = Text.stripCodes(IChatComponent.Serializer.func_150699_a(json).func_150260_c())
}

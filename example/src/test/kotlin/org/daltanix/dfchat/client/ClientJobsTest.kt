package org.daltanix.dfchat.client

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import javax.imageio.ImageIO
import net.minecraft.util.ChatComponentText
import org.daltanix.dfchat.api.DfChatApi
import org.daltanix.dfchat.api.LineButton
import org.daltanix.dfchat.common.LineIcon
import org.daltanix.dfchat.example.Game
import org.daltanix.dfchat.server.saw
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Alice (plain client) and Bob (the game's client with the mod, Russian) on a fresh server; [cfg]: Bob's client config. */
fun clientGame(dir: File, cfg: String = "", before: (Game) -> Unit = {}): Game {
    // Written before start, so Bob's client reads it during pre-init.
    if (cfg.isNotEmpty()) File(dir, "config").apply { mkdirs() }.resolve("dfchat-client.cfg").writeText(cfg)
    // `before` runs after start but before anyone joins, so its registrations are in place at both
    // logins.
    return Game(dir).apply { start(); before(this); run("join Alice"); run("client Bob ru_RU") }
}


/**
 * Throws when Bob's tabs were never printed.
 */
fun Game.lastTabs() = out.last { it.startsWith("Bob tabs:") }

val Game.played: List<String> get() = mc!!.func_147118_V().played

/** The screen's colour at GUI pixel (x, y), from a fresh screenshot. */
fun Game.pixel(x: Int, y: Int): Int {
    run("screenshot p.png")
    // The screenshot is at scale 2, so GUI pixel (x, y) is image pixel (2x, 2y). The mask drops
    // alpha.
    return ImageIO.read(File(dir, "p.png")).getRGB(x * 2, y * 2) and 0xFFFFFF
}

// With the chat open (GUI 427x240) the newest line's row is y 191..199 and the tab bar's y is 201..211;
// Bob's Russian tab bar: Все x 2..23, Система 25..70, Global 72..111, a conversation from 113.
const val BAR_Y = 206
/**
 * BAR_Y and ROW_Y are the middles of the tab bar and of the newest row.
 */
const val ROW_Y = 195

class ClientJobsTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `tabs from the login, input going to the focused channel`() {
        val g = clientGame(dir)
        assertEquals("Bob tabs: all(All,0) system(System,0) ch:global(Global,0)", g.lastTabs())
        listOf("gui open", "gui type hello", "gui key RETURN").forEach(g::run)
        g.saw("Bob|ch:global| <Global> Bob: hello", "Bob|all| <Global> Bob: hello", "Alice| <Global> Bob: hello")
    }

    @Test
    fun `a channel line lands in its tab and all, with unread and the mention sound`() {
        val g = clientGame(dir)
        // x 10 focuses Все, so Alice's line counts as unread in the unfocused Global tab.
        listOf("gui open", "gui click 10 $BAR_Y", "gui close", "Alice: hi @Bob").forEach(g::run)
        g.saw("Bob|ch:global| <Global> Alice: hi @Bob", "Bob|all| <Global> Alice: hi @Bob")
        assertEquals("Bob tabs: all(All,0) system(System,0) ch:global(Global,1)", g.lastTabs())
        // A mention plays note.pling.
        assertEquals(listOf("note.pling"), g.played)
    }

    @Test
    fun `a reply carries its quote line`() {
        val g = clientGame(dir)
        // Hovering the line shows its reply icon at the right end (x 313..320) in the next frame.
        listOf("Alice: hi", "gui open", "gui click 315 $ROW_Y", "screenshot f.png", "gui click 315 $ROW_Y",
            "gui type yo", "gui key RETURN").forEach(g::run)
        // Only the second click hits the reply icon; the first moves the pointer, so the
        // screenshot's frame draws the icon. The quote line "Alice: hi" comes before the reply.
        assertEquals(listOf("Bob|ch:global| <Global> Alice: hi", "Bob|ch:global| Alice: hi", "Bob|ch:global| <Global> Bob: yo"),
            g.out.filter { it.startsWith("Bob|ch:global|") })
        // The quote is drawn as one: a grey bar at its left, in the 7 px row above the reply.
        g.run("gui open")
        // y 187 lies in the 7 px quote row just above the newest row, which starts at y 191.
        assertEquals(0x909090, g.pixel(6, 187))
    }

    @Test
    fun `a line button is clicked and chosen, one per group`() {
        val g = clientGame(dir)
        val clicks = mutableListOf<String>()
        DfChatApi.sendLine(g.player("Bob")!!, "ch:global", ChatComponentText("Vote"), buttons = listOf(
            LineButton(LineIcon.THUMB_UP, "vote", "yes") { clicks += "up" },
            LineButton(LineIcon.THUMB_DOWN, "vote", "no") { clicks += "down" }))
        // "Vote" is 24 px wide; its icons follow at x 29..36 and 40..47.
        listOf("gui open", "screenshot f.png", "gui click 31 $ROW_Y").forEach(g::run)
        // The screenshot draws a frame before the click, so the icons exist to be hit.
        assertEquals(listOf("up"), clicks)
        // The chosen icon is green; after the other is chosen, the first turns grey and the second
        // red.
        assertEquals(0x55FF55, g.pixel(32, 195))
        g.run("gui click 42 $ROW_Y")
        assertEquals(listOf("up", "down"), clicks)
        assertEquals(0x8A8A8A, g.pixel(32, 195))
        assertEquals(0xFF5555, g.pixel(43, 196))
        // The hovered icon's hover text is drawn at the mouse, in a dark box from x 51, y 180.
        assertEquals(0x100010, g.pixel(52, 181))
    }

    @Test
    fun `a tab is focused, one hidden, and a conversation closed`() {
        val g = clientGame(dir)
        g.run("Alice: /msg Bob yo")
        assertTrue(g.lastTabs().endsWith("(Alice,1)"))
        // x 120 lies in the conversation tab, which starts at 113; focusing it clears its unread
        // count.
        listOf("gui open", "gui click 120 $BAR_Y").forEach(g::run)
        assertTrue(g.lastTabs().endsWith("(Alice,0)"))
        // Button 2 on Система (x 25..70) hides it, and the hidden set is saved to the client
        // config.
        g.run("gui click 40 $BAR_Y 2")
        assertEquals(setOf("system"), ClientChat.config.hiddenTabs)
        assertTrue("system" in File(dir, "config/dfchat-client.cfg").readText())
        // Without Система the conversation's button ("Alice ×") spans x 66..111, its close mark the last 9 px.
        g.run("gui click 108 $BAR_Y")
        assertEquals("Bob tabs: all(All,0) system(System,0) ch:global(Global,0)", g.lastTabs())
        // Opened again, the closed tab is not the active one.
        g.run("Alice: /msg Bob two")
        assertTrue(g.lastTabs().endsWith("(Alice,1)"))
    }

    @Test
    fun `a line without a tab goes to system, all and the open channel tab`() {
        val g = clientGame(dir)
        g.player("Bob")!!.func_145747_a(ChatComponentText("notice"))
        g.saw("Bob|system| notice", "Bob|all| notice", "Bob|ch:global| notice")
    }

    @Test
    fun `timestamps in front, and a repeated line grouped`() {
        // With format yyyy the prefix is only the year, which does not change during the test.
        val g = clientGame(dir, "timestamps {\n    B:enabled=true\n    S:format=yyyy\n}\n")
        listOf("Alice: hi", "Alice: hi").forEach(g::run)
        val year = SimpleDateFormat("yyyy").format(Date())
        // The second identical line is shown with its count, [2x].
        g.saw("Bob|ch:global| $year <Global> Alice: hi", "Bob|ch:global| $year <Global> Alice: hi [2x]")
    }

    @Test
    fun `the config screen changes a sound`() {
        val g = clientGame(dir)
        // Rows: layout (openLines, boxOpacity), routing, notifications (unreadMarkers, privateMessageSoundName at y 101).
        listOf("gui config", "gui click 300 105").forEach(g::run)
        // The click at y 105 falls in the sound field's row at y 101; one BACK per character of
        // "random.orb" empties it.
        repeat("random.orb".length) { g.run("gui key BACK") }
        listOf("gui type note.harp", "gui key ESCAPE").forEach(g::run)
        // The new sound has been played once before any message arrives.
        assertEquals(listOf("note.harp"), g.played)
        g.run("Alice: /msg Bob yo")
        assertEquals(listOf("note.harp", "note.harp"), g.played)
    }

    @Test
    fun `disconnect brings the plain chat back`() {
        val g = clientGame(dir)
        g.run("quit Bob")
        // After a disconnect the tab list is empty.
        assertEquals("Bob tabs: ", g.lastTabs())
        g.mc!!.field_71456_v.func_146158_b().func_146227_a(ChatComponentText("plain"))
        // Lines then go to the plain chat, which no tab owns, so they are labelled "-".
        g.saw("Bob|-| plain")
    }
}

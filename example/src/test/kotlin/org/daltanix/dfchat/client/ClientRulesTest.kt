/*
 * Checks the client's rules by driving a Game from clientGame and comparing what it records:
 * output lines, tab snapshots, played sounds, opened URLs and loaded textures. lines reads
 * ClientChat's static tab list by reflection and returns a tab's view contents as plain text. The
 * bar positions come from BAR_Y and ROW_Y, with the tab spans noted beside them.
 */
package org.daltanix.dfchat.client

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.util.ChatComponentText
import net.minecraft.util.EnumChatFormatting
import net.minecraftforge.common.ForgeHooks
import org.daltanix.dfchat.api.AssistantHandler
import org.daltanix.dfchat.api.AssistantTab
import org.daltanix.dfchat.api.DfChatApi
import org.daltanix.dfchat.example.Game
import org.daltanix.dfchat.server.saw
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The rules the client's jobs rest on, grouped. */
class ClientRulesTest {
    @TempDir
    lateinit var dir: File

    /** What the tab's view holds, newest first, as the harness finds the tabs. */
    @Suppress("UNCHECKED_CAST")
    private fun lines(tab: String): List<String> {
        // single throws when no tab or more than one tab has the id.
        val tabs = ClientChat::class.java.getDeclaredField("tabs").apply { isAccessible = true }.get(null) as List<ChatTab>
        return tabs.single { it.id == tab }.view.field_146252_h.map { EnumChatFormatting.func_110646_a(it.func_151461_a().func_150260_c()) }
    }

    private val Game.bob: EntityPlayerMP get() = player("Bob")!!

    @Test
    fun `enter sends all to the focus, a read-only tab refuses text but not a command`() {
        val g = clientGame(dir)
        // x 10 is the Все tab; Enter there still sends into Global, which both Bob and Alice then
        // show.
        listOf("gui open", "gui click 10 $BAR_Y", "gui type hey", "gui key RETURN").forEach(g::run)
        g.saw("Bob|ch:global| <Global> Bob: hey", "Alice| <Global> Bob: hey")
        // x 40 is the Система tab: the typed "hi" is refused, yet the "/me waves" typed after it
        // still reaches Alice as an emote.
        listOf("gui open", "gui click 40 $BAR_Y", "gui type hi", "gui type /me waves", "gui key RETURN").forEach(g::run)
        assertTrue(g.out.none { "Bob: hi" in it || "/me waveshi" in it }, g.out.joinToString("\n"))
        g.saw("Alice| <Global> * Bob waves")
    }

    @Test
    fun `tab completes an @name from the server's mention targets`() {
        // Registered in the before hook, before anyone joins, so Bob's client learns the target at
        // login; TAB turns "@he" into "@Helper".
        val g = clientGame(dir) { DfChatApi.registerMentionTarget("Helper") }
        listOf("gui open", "gui type hi @he", "gui key TAB", "gui key RETURN").forEach(g::run)
        g.saw("Alice| <Global> Bob: hi @Helper")
    }

    @Test
    fun `own lines count and sound nothing, unread markers and sounds follow the config`() {
        val g = clientGame(dir)
        // Bob's own private line opens the conversation tab with 0 unread and plays nothing;
        // Alice's reply makes it 1 and plays random.orb.
        g.run("Bob: /msg Alice x")
        assertTrue(g.lastTabs().endsWith("(Alice,0)"))
        assertEquals(emptyList<String>(), g.played)
        g.run("Alice: /msg Bob yo")
        assertTrue(g.lastTabs().endsWith("(Alice,1)"))
        assertEquals(listOf("random.orb"), g.played)
        // The first game is stopped before a second one starts in a subfolder with its own config.
        g.stop()

        val quiet = clientGame(File(dir, "quiet"),
            "notifications {\n    B:unreadMarkers=false\n    S:privateMessageSoundName=none\n}\n")
        quiet.run("Alice: /msg Bob yo")
        // "От" appears because Bob's client is Russian.
        quiet.saw("Bob|all| От Alice: yo")
        assertTrue(quiet.lastTabs().endsWith("(Alice,0)"))
        assertEquals(emptyList<String>(), quiet.played)
    }

    @Test
    fun `a line without a tab stays out of the channel tab when the config says so`() {
        // With showSystemInChannelTab off, a line without a tab reaches only system and all.
        val g = clientGame(dir, "routing {\n    B:showSystemInChannelTab=false\n}\n")
        g.bob.func_145747_a(ChatComponentText("notice"))
        g.saw("Bob|system| notice", "Bob|all| notice")
        assertFalse("Bob|ch:global| notice" in g.out)
    }

    @Test
    fun `the wheel scrolls the active view, and a link there opens on click`() {
        val g = clientGame(dir)
        // Twenty link lines; 20 − 7 = 13, so after one notch the click at ROW_Y opens the
        // thirteenth URL.
        for (i in 1..20) DfChatApi.sendLine(g.bob, "ch:global", ForgeHooks.newChatWithLinks("http://x.org/$i"))
        // One wheel notch is 7 lines: the bottom row shows line 13.
        listOf("gui open", "gui scroll 1", "screenshot f.png", "gui click 10 $ROW_Y").forEach(g::run)
        assertEquals(listOf("http://x.org/13"), g.mc!!.openedUrls)
    }

    @Test
    fun `a line id replaces its line, and a new tab list keeps the tabs' lines`() {
        val g = clientGame(dir)
        g.run("Alice: hi")
        // Both lines share lineId "poll", so the second replaces the first instead of adding a
        // line.
        DfChatApi.sendLine(g.bob, "ch:global", ChatComponentText("Votes: 1"), lineId = "poll")
        DfChatApi.sendLine(g.bob, "ch:global", ChatComponentText("Votes: 2"), lineId = "poll")
        // The world change brings a new tab list, and the lines must survive it in both ch:global
        // and all.
        g.run("world Bob nether")
        assertEquals(listOf("Votes: 2", "<Global> Alice: hi"), lines("ch:global"))
        assertEquals(listOf("Votes: 2", "<Global> Alice: hi"), lines("all"))
    }

    @Test
    fun `an assistant tab's PNG icon becomes a texture`() {
        // An empty 8x8 ARGB image encoded as PNG; only its use as a tab icon is checked.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", it) }
        val g = clientGame(dir) {
            DfChatApi.registerAssistantTab(AssistantTab("helper", "Helper", 'b', 50, "", object : AssistantHandler {
                override fun onInput(player: EntityPlayerMP, text: String) {}
            }, icon = png.toByteArray()))
        }
        assertTrue("helper(Helper,0)" in g.lastTabs())
        // The icon is the only texture loaded, under the name dynamic/dfchat_tab_1.
        assertEquals(listOf("dynamic/dfchat_tab_1"), g.mc!!.func_110434_K().loaded)
    }
}

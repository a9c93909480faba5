/*
 * Drives the /ch command through a scripted Game. Every test calls start, which leaves Alice (an
 * operator) and Bob in the game, and then checks only the lines its own actions printed. Printed
 * lines read "who| text". Player actions are written "Name: /ch ...", console ones "console: ...",
 * and a "client Name" player's tab lists show as lines starting "Name tabs:". Effects on disk are
 * checked under the temp folder: channel files in config/dfchat/channels and player files in
 * world/dfchat/players, named by offline uuid.
 */
package org.daltanix.dfchat.server.command

import java.io.File
import java.util.UUID
import org.daltanix.dfchat.example.Game
import org.daltanix.dfchat.server.channel.Channel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * Every test must call start first, because stop after each test reads the lateinit game.
 */
class ChCommandTest {
    @TempDir
    lateinit var dir: File
    /**
     * Set by start; each test gets a new game in its own temp folder.
     */
    private lateinit var game: Game

    /** Alice (an operator) and Bob are in; then [actions]. */
    private fun start(vararg actions: String, config: String? = null) {
        // A given config is written before the game starts, so it is in place when the game reads
        // its files; without one the game runs on its defaults.
        config?.let { File(dir, "config/dfchat/config.yml").apply { parentFile.mkdirs() }.writeText(it) }
        game = Game(dir).also { it.start() }
        // Alice is made an operator before Bob joins, and the test's own actions run last.
        run("join Alice", "op Alice", "join Bob", *actions)
    }

    /** The lines printed by [actions]. */
    private fun run(vararg actions: String): List<String> {
        // The size is recorded first, so the result holds only the lines these actions added.
        val from = game.out.size
        actions.forEach { game.run(it) }
        return game.out.drop(from)
    }

    /**
     * A substring check: a line from who that contains text anywhere, so "Global*, Trade" matches
     * within a full channel listing.
     */
    private fun List<String>.has(who: String, text: String) =
        assertTrue(any { it.startsWith("$who|") && text in it }, "$who: $text not in $this")

    /**
     * Counts exact refusal lines, so a test can demand that each of several commands was refused.
     */
    private fun List<String>.denied(who: String) = count { it == "$who| Недостаточно прав." }

    /**
     * The name match ignores case, because a file may be named differently from its channel
     * (market.yml for Market). The result is null when no file matches or the folder is missing.
     */
    private fun channelFile(name: String) =
        File(dir, "config/dfchat/channels").listFiles()?.firstOrNull { it.nameWithoutExtension.equals(name, true) }

    /**
     * The same offline uuid as uuid() in the test kit, for a file under the world folder.
     */
    private fun playerFile(name: String) =
        File(dir, "world/dfchat/players/${UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())}.json")

    @AfterEach
    fun stop() = game.stop()

    @Test
    fun `create writes the channel and the creator joins it`() {
        start()
        val out = run("Alice: /ch create Trade", "Alice: /ch list")
        out.has("Alice", "Канал создан: Trade")
        // Both channels are starred, so the creator is now in Trade as well.
        out.has("Alice", "Global*, Trade*")
        assertTrue(channelFile("Trade")!!.isFile)
    }

    @Test
    fun `a channel name focuses it, joining first and ending a conversation`() {
        // Bob starts a conversation with Alice; focusing Trade joins it and ends the conversation,
        // so "hello" goes to Trade rather than privately.
        start("Alice: /ch create Trade", "Bob: /msg Alice")
        val out = run("Bob: /ch Trade", "Bob: hello")
        out.has("Bob", "Теперь вы пишете в Trade")
        out.has("Alice", "<Trade> Bob: hello")
    }

    @Test
    fun `join with the password announces it and opens the tab`() {
        // The password contains a space, so it is everything after the channel name. Verbose makes
        // joins and leaves announced to members.
        start("Alice: /ch create Trade", "Alice: /ch set Trade verbose true", "Alice: /ch set Trade password open sesame",
            "client Carol")
        val out = run("Carol: /ch join Trade open sesame")
        out.has("Carol", "Вы вошли в канал Trade")
        out.has("Alice", "<Trade> Carol вошёл в канал")
        // Carol's tab list now includes the tab id "ch:trade", the channel name lower-cased.
        assertTrue(out.any { it.startsWith("Carol tabs:") && "ch:trade" in it }, "$out")
    }

    @Test
    fun `leave announces, closes the tab and moves the focus`() {
        // Carol focuses Trade, so after she leaves it her plain "hi" must go to another channel,
        // and Bob sees it in Global.
        start("Alice: /ch create Trade", "Alice: /ch set Trade verbose true", "client Carol", "Carol: /ch Trade")
        val out = run("Carol: /ch leave Trade", "Carol: hi")
        out.has("Carol", "Вы вышли из канала Trade")
        out.has("Alice", "<Trade> Carol вышел из канала")
        assertFalse("ch:trade" in out.last { it.startsWith("Carol tabs:") })
        out.has("Bob", "<Global> Carol: hi")
    }

    @Test
    fun `list shows the channels one may join, joined ones marked`() {
        start("Alice: /ch create Trade", "Alice: /ch create Staff", "Alice: /ch set Staff restricted true")
        // Bob cannot see the restricted Staff; the console sees every channel, and without
        // membership stars.
        run("Bob: /ch list").has("Bob", "Каналы (* — вы в канале): Global*, Trade")
        run("console: /ch list").has("console", "Каналы: Global, Staff, Trade")
    }

    @Test
    fun `info shows settings, members and moderators`() {
        start("Alice: /ch create Trade", "Alice: /ch set Trade nick Tr", "Alice: /ch set Trade distance 50",
            "Alice: /ch mod Trade Bob")
        val out = run("console: /ch info Trade")
        // The defaults of a new channel: colour f, the crossworld and leavable flags, and all
        // worlds.
        listOf("Ник: Tr, цвет: f", "Флаги: crossworld, leavable", "Дистанция: 50, миры: все", "Участники: Alice",
            "Модераторы: Bob").forEach { out.has("console", it) }
    }

    @Test
    fun `set changes the channel, saves it and refreshes the members' tab`() {
        start("Alice: /ch create Trade", "client Carol", "Carol: /ch join Trade")
        // A multi-word value is kept whole, "dark_red" is stored as colour 4, and "x" is rejected
        // as an order.
        val out = run("Alice: /ch set Trade titleEn Trade row", "Alice: /ch set Trade color dark_red",
            "Alice: /ch set Trade order x", "console: /ch info Trade")
        out.has("Alice", "Trade: titleEn = Trade row")
        // Carol, a member, gets a tab list with the new title.
        assertTrue("Trade row" in out.last { it.startsWith("Carol tabs:") })
        out.has("Alice", "Неверное значение: x")
        out.has("console", "цвет: 4")
        assertTrue("Trade row" in channelFile("Trade")!!.readText())
    }

    @Test
    fun `kick takes the player out of the channel`() {
        start("Alice: /ch create Trade", "Bob: /ch join Trade")
        // Bob is kicked from Trade, then from Global, his last channel, and rejoins Global.
        val out = run("Alice: /ch kick Trade Bob", "Bob: /ch list", "Alice: /ch kick Global Bob", "Bob: /ch join Global",
            "Bob: back")
        out.has("Alice", "<Trade> Bob выгнан из канала")
        out.has("Bob", "Bob выгнан из канала Trade")
        // After the kick Trade is listed but not starred for Bob.
        out.has("Bob", "Global*, Trade")
        // With no channel left, the one joined takes the focus.
        out.has("Alice", "<Global> Bob: back")
    }

    @Test
    fun `ban kicks and toggles`() {
        start("Alice: /ch create Trade", "Bob: /ch join Trade")
        // A ban also kicks, and the banned player's uuid is written to the channel file.
        var out = run("Alice: /ch ban Trade Bob")
        out.has("Alice", "<Trade> Bob заблокирован в канале")
        out.has("Bob", "Bob заблокирован в канале Trade")
        assertTrue(game.player("Bob")!!.func_110124_au().toString() in channelFile("Trade")!!.readText())
        // Banning again lifts the ban, so Bob can rejoin.
        out = run("Alice: /ch ban Trade Bob", "Bob: /ch join Trade")
        out.has("Alice", "Bob разблокирован в канале Trade")
        out.has("Bob", "Вы вошли в канал Trade")
    }

    @Test
    fun `mute toggles the channel mute, and with no channel the global one`() {
        // Bob focuses Trade, so his plain lines go there.
        start("Alice: /ch create Trade", "Bob: /ch Trade")
        var out = run("Alice: /ch mute Trade Bob", "Bob: one", "Alice: /ch mute Trade Bob", "Bob: two")
        out.has("Bob", "Вы не можете писать в этот канал.")
        out.has("Alice", "<Trade> Bob: two")
        // With no channel, mute silences Bob everywhere: "three" reaches no one, and only Bob's
        // own lines mention it.
        out = run("Alice: /ch mute Bob", "Bob: three", "Alice: /ch mute Bob", "Bob: four")
        out.has("Alice", "Bob лишён голоса во всех каналах")
        assertFalse(out.any { "three" in it && !it.startsWith("Bob|") })
        out.has("Alice", "<Trade> Bob: four")
    }

    @Test
    fun `mod toggles a moderator, who may then kick`() {
        start("Alice: /ch create Trade", "join Carol", "Carol: /ch join Trade")
        var out = run("Alice: /ch mod Trade Bob", "Bob: /ch kick Trade Carol")
        out.has("Alice", "Bob теперь модератор канала Trade")
        out.has("Carol", "Carol выгнан из канала Trade")
        // After the second mod Bob is no longer a moderator, so his kick is refused once.
        out = run("Alice: /ch mod Trade Bob", "Carol: /ch join Trade", "Bob: /ch kick Trade Carol")
        assertEquals(1, out.denied("Bob"))
    }

    @Test
    fun `remove deletes the file and the members lose the channel`() {
        start("Alice: /ch create Trade", "Bob: /ch join Trade")
        val out = run("Alice: /ch remove Trade", "Bob: /ch list", "Bob: /ch Trade")
        out.has("Alice", "Канал удалён: Trade")
        out.has("Bob", "Каналы (* — вы в канале): Global*")
        out.has("Bob", "Канал не найден: Trade")
        // The channel file is deleted from disk.
        assertNull(channelFile("Trade"))
    }

    @Test
    fun `save writes the config, the channels and the online players`() {
        start("Alice: /ch create Trade")
        // The files are deleted so that save must write each one again.
        val files = listOf(File(dir, "config/dfchat/config.yml"), channelFile("Trade")!!, playerFile("Alice"))
        files.forEach { it.delete() }
        run("Alice: /ch save").has("Alice", "Сохранено.")
        files.forEach { assertTrue(it.isFile, "$it") }
        // The player file names the joined channel by its lower-case id.
        assertTrue("trade" in playerFile("Alice").readText())
    }

    @Test
    fun `reload reads the files again and keeps the members`() {
        start()
        // The new format takes effect after reload, which the next chat line below shows.
        File(dir, "config/dfchat/config.yml").writeText("formats:\n  default: \"[{nick}] {sender}: {msg}\"\n")
        // The file name is lower case while the channel is Market.
        val market = File(dir, "config/dfchat/channels/market.yml").apply { writeText("name: Market\n") }
        // Bob keeps Global after the reload but has not joined Market.
        val out = run("console: /ch reload", "Alice: hi", "Bob: /ch list", "Alice: /ch set Market color a")
        out.has("console", "Перезагружено.")
        out.has("Bob", "[Global] Alice: hi")
        out.has("Bob", "Global*, Market")
        // A channel is saved to, and removed from, the file it was read from.
        assertTrue("color: a" in market.readText())
        // The removal deletes market.yml, the file the channel was read from.
        run("Alice: /ch remove Market")
        assertNull(channelFile("Market"))
    }

    @Test
    fun `import brings the legacy channels, players and config`() {
        start()
        // The legacy layout: config.yml plus chatters and channels folders.
        val hc = File(dir, "legacy").apply { File(this, "chatters").mkdirs(); File(this, "channels").mkdirs() }
        // default-channel and the censors list come across as defaultChannel and censors.
        File(hc, "config.yml").writeText("default-channel: Trade\ncensors:\n- darn\n")
        // The nick keeps its text without the "&2" code, DARK_GREEN becomes colour 2, the password
        // is stored hashed, and the ban is given by the name Eve.
        File(hc, "channels/trade.yml").writeText("nick: '&2TR'\ncolor: DARK_GREEN\npassword: pw\nbans:\n- Eve\n")
        // Only Trade comes in, and faction gets no file.
        File(hc, "channels/faction.yml").writeText("nick: F\n")
        // Dave's active channel is trade, so his plain chat below goes there.
        File(hc, "chatters/dave.yml").writeText("name: Dave\nchannels:\n- trade\n- global\nactiveChannel: trade\n")
        // A password channel comes in restricted: ops only.
        val out = run("console: /ch import ${hc.absolutePath}", "console: /ch info Trade", "join Dave", "op Dave",
            "Dave: darn it", "join Eve", "op Eve", "Eve: /ch join Trade pw")
        // One channel and one player are imported, plus the config.
        out.has("console", "Импорт HeroChat: каналов 1, игроков 1, конфиг.")
        out.has("console", "Ник: TR, цвет: 2")
        out.has("console", "Флаги: crossworld, restricted, leavable, password")
        // The file holds Channel.hash of the password.
        assertTrue(Channel.hash("pw") in channelFile("Trade")!!.readText())
        assertNull(channelFile("faction"))
        // The imported plain censor "darn" masks with four asterisks, one per letter.
        out.has("Dave", "<TR> Dave: **** it")
        // The ban given by name stops Eve, even with the right password.
        out.has("Eve", "Вы заблокированы в этом канале.")
        val config = File(dir, "config/dfchat/config.yml").readText()
        assertTrue("defaultChannel: Trade" in config && "darn" in config, config)
    }

    @Test
    fun `tab completion offers subcommands, channels and players`() {
        start("Alice: /ch create Trade")
        // The game asks the registered command; a fresh one answers the same.
        val ch = ChCommand()
        val alice = game.player("Alice")!!
        // Each call passes the arguments typed so far: "ki" completes only to kick, and later
        // positions complete channels, then players, then set keys.
        assertEquals(listOf("kick"), ch.func_71516_a(alice, arrayOf("ki")))
        assertEquals(listOf("Trade"), ch.func_71516_a(alice, arrayOf("info", "Tr")))
        assertEquals(listOf("Bob"), ch.func_71516_a(alice, arrayOf("kick", "Trade", "B")))
        // Both title keys match "ti", titleRu first.
        assertEquals(listOf("titleRu", "titleEn"), ch.func_71516_a(alice, arrayOf("set", "Trade", "ti")))
    }

    @Test
    fun `without the nodes a player is refused, and the console only runs its own`() {
        start("Alice: /ch create Staff", "Alice: /ch set Staff restricted true")
        // Every privileged subcommand, plus info, join and focus of the restricted Staff; each one
        // must be refused exactly once.
        val cmds = listOf("create X", "remove Global", "set Global verbose true", "kick Global Alice", "ban Global Alice",
            "mute Global Alice", "mute Alice", "mod Global Bob", "save", "reload", "import x", "info Staff", "join Staff", "Staff")
        assertEquals(cmds.size, run(*cmds.map { "Bob: /ch $it" }.toTypedArray()).denied("Bob"))
        // The console may not run player-only commands such as create.
        run("console: /ch create X").has("console", "Только для игроков.")
    }

    @Test
    fun `moderators have only the rights the config gives`() {
        // The config removes only kick and remove rights from moderators; mute and set stay
        // allowed.
        start("Alice: /ch create Trade", "Alice: /ch mod Trade Bob", "join Carol", "Carol: /ch join Trade",
            config = "moderatorPermissions:\n  canKick: false\n  canRemoveChannel: false\n")
        val out = run("Bob: /ch kick Trade Carol", "Bob: /ch remove Trade", "Bob: /ch mute Trade Carol",
            "Bob: /ch set Trade order 5")
        // Kick and remove are refused; mute and set go through.
        assertEquals(2, out.denied("Bob"))
        out.has("Bob", "Carol лишён голоса в канале Trade")
        out.has("Bob", "Trade: order = 5")
    }

    @Test
    fun `joining needs the password, no ban and an allowed world`() {
        // Dan joins and quits, so he is banned while offline, then joins again; Eve starts in the
        // nether.
        start("Alice: /ch create Trade", "Alice: /ch set Trade password secret", "join Dan", "quit Dan",
            "Alice: /ch ban Trade Dan", "join Dan", "join Eve nether")
        // Bob fails twice: once with no password and once with "secret wrong", since the whole
        // rest is taken as the password. Then the password is cleared and the channel limited to
        // the nether, so overworld Bob is refused and Eve gets in.
        val out = run("Bob: /ch join Trade", "Bob: /ch Trade secret wrong", "Dan: /ch join Trade secret",
            "Alice: /ch set Trade password none", "Alice: /ch set Trade worlds nether", "Bob: /ch join Trade",
            "Eve: /ch join Trade")
        assertEquals(2, out.count { it == "Bob| Неверный пароль." })
        out.has("Dan", "Вы заблокированы в этом канале.")
        out.has("Bob", "Этот канал недоступен в этом мире.")
        out.has("Eve", "Вы вошли в канал Trade")
    }

    @Test
    fun `one leaves only a joined, leavable channel, never the last`() {
        // Trade cannot be left, and Bob never joined it.
        start("Alice: /ch create Trade", "Alice: /ch set Trade leavable false")
        val out = run("Bob: /ch leave Global", "Bob: /ch leave Trade", "Alice: /ch leave Trade")
        out.has("Bob", "Нельзя выйти из последнего канала.")
        out.has("Bob", "Вы не в канале.")
        out.has("Alice", "Из канала Trade выйти нельзя.")
    }
}

/*
 * Checks YAML persistence: a first ChatConfig load writes a commented default file; hand edits are
 * read back with out-of-range numbers clamped and written back; a config.json beside a missing
 * config.yml is migrated and renamed to .bak; a Channel saved and loaded again serializes to the
 * same JSON while its members are not written.
 */
package org.daltanix.dfchat.common

import java.io.File
import java.nio.file.Path
import org.daltanix.dfchat.server.channel.Channel
import org.daltanix.dfchat.server.config.ChatConfig
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class YamlTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `config is written with defaults and comments, and a hand edit is read back clamped`() {
        val file = dir.resolve("config.yml").toFile()
        // The file does not exist yet, so load writes the defaults and returns a default config.
        val first = ChatConfig.load(file)
        val text = file.readText()
        assertTrue(text.startsWith("# Daltanix Chat server settings."))
        assertTrue("# Channel players are put in when they have none.\ndefaultChannel: Global" in text)
        assertTrue("§7<{color}{nick}§7>" in text)
        assertEquals(first.formats.default, ChatConfig().formats.default)

        // 10000 is above the range and comes back as 4096; burst 0 is below it and comes back as
        // 1.
        file.writeText(text.replace("maxMessageLength: 256", "maxMessageLength: 10000")
            .replace("defaultChannel: Global", "defaultChannel: Trade")
            .replace("rateLimitBurst: 6", "rateLimitBurst: 0"))
        val edited = ChatConfig.load(file)
        assertEquals("Trade", edited.defaultChannel)
        assertEquals(4096, edited.maxMessageLength)
        assertEquals(1, edited.rateLimitBurst)
        // mentions.color was not edited, so it keeps its default 'e'.
        assertEquals('e', edited.mentions.color)
        // The clamped value is also written back into the file.
        assertTrue("maxMessageLength: 4096" in file.readText())
    }

    @Test
    fun `a json file beside a missing yml is migrated once and kept as bak`() {
        val json = dir.resolve("config.json").toFile()
        // The censor entry stays one string, "bad;good", rather than being split.
        json.writeText("""{"serverId":"lobby","censors":["bad;good"],"formats":{"emote":"§d* {msg}"}}""")
        val yml = dir.resolve("config.yml").toFile()
        val config = YamlFiles.load(yml, ChatConfig::class.java) { ChatConfig() }
        assertEquals("lobby", config.serverId)
        assertEquals(listOf("bad;good"), config.censors)
        assertEquals("§d* {msg}", config.formats.emote)
        assertTrue(yml.isFile)
        assertFalse(json.exists())
        assertTrue(File(json.parentFile, "config.json.bak").isFile)
    }

    @Test
    fun `a channel round-trips and its transient members are not written`() {
        val ch = Channel().apply {
            name = "Trade"; nick = "T"; color = '7'; distance = 100; crossworld = false; readOnly = true
            bans = mutableSetOf("a"); mutes = mutableSetOf("b"); moderators = mutableSetOf("c")
            worlds = mutableListOf("world", "nether")
            // Only checkPassword after the round trip is tested, not how the password is stored.
            setPassword("secret")
            members.add(java.util.UUID.randomUUID())
        }
        val file = dir.resolve("channels/trade.yml").toFile()
        YamlFiles.save(file, ch)
        assertFalse("members" in file.readText())
        val back = YamlFiles.load(file, Channel::class.java) { Channel() }
        // Equality is judged by comparing the gson JSON of both channels.
        assertEquals(YamlFiles.gson.toJson(ch), YamlFiles.gson.toJson(back))
        assertTrue(back.checkPassword("secret"))
        assertEquals('7', back.color)
    }
}

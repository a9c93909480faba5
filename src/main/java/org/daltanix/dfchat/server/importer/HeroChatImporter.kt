/*
 * Imports a HeroChat data folder into this mod's chat state. The global config is copied into
 * ServerChat.config, and each channel YAML becomes a Channel added to ServerChat.channels.
 * Per-player records are written to the world's dfchat/players store. Every file goes through
 * read, and player names become UUIDs through resolve; names that cannot be resolved are dropped.
 * Channels are imported before chatters because chatter memberships are filtered against the
 * channels already registered, and run finishes by saving and reloading.
 */
package org.daltanix.dfchat.server.importer

import java.io.File
import java.util.UUID

import net.minecraft.server.MinecraftServer
import net.minecraft.util.EnumChatFormatting
import net.minecraftforge.common.DimensionManager

import org.daltanix.dfchat.DfChat
import org.daltanix.dfchat.common.Yaml
import org.daltanix.dfchat.server.ServerChat
import org.daltanix.dfchat.server.Text
import org.daltanix.dfchat.server.channel.Channel
import org.daltanix.dfchat.server.chatter.ChatterStore

/**
 * Импорт данных HeroChat из его YAML-файлов: config.yml, папки channels и chatters.
 *
 * Фракционные/альянсные каналы HeroChat пропускаем.
 */
object HeroChatImporter {

    /**
     * Lowercase names, checked both against channel file names and against chatter channel
     * memberships.
     */
    private val SKIP_CHANNELS = setOf("faction", "allies")

    /** @return текст-результат для показа админу. */
    fun run(dir: File): String {
        // Only the channels folder is required; a missing config.yml or chatters folder gives
        // false or 0 instead of an error.
        if (!File(dir, "channels").isDirectory) {
            return "§cНе найдена папка channels в ${dir.absolutePath}"
        }
        return try {
            val config = importConfig(File(dir, "config.yml"))
            val channels = importChannels(File(dir, "channels"))
            val players = importChatters(File(dir, "chatters"))
            // Channels and the config are saved before the reload, so the reload reads the imported set. Chatters
            // are saved one by one as they are imported.
            ServerChat.channels.saveAll()
            ServerChat.saveConfig()
            ServerChat.reload()
            "§aИмпорт HeroChat: каналов $channels, игроков $players" +
                (if (config) ", конфиг" else "") + "."
        } catch (e: Exception) {
            // The catch only logs and reports the message; nothing done before the failure is
            // undone here.
            DfChat.log.error("HeroChat import failed", e)
            "§cОшибка импорта: ${e.message}"
        }
    }

    // ---- чтение ----

    private fun read(file: File): Map<String, Any?> {
        // The repair runs on the raw text before parsing, so keys and values alike get the plain
        // section sign; a document that is not a map yields an empty map, so every lookup is null
        // and the defaults apply.
        val raw = file.readText(Charsets.UTF_8).fixMojibake()
        @Suppress("UNCHECKED_CAST")
        return Yaml.parse(raw) as? Map<String, Any?> ?: emptyMap()
    }

    /** "В§"(мусор UTF-8→cp1251) → "§" снова во всём файле. */
    private fun String.fixMojibake(): String =
        replace("\u0412\u00a7", "\u00a7")

    private fun Any?.str(): String? = this?.toString()
    /**
     * toBoolean is true only for "true" in any case, so "yes" or "1" become false, while a missing
     * key gives null and leaves the current value.
     */
    private fun Any?.bool(): Boolean? = this?.toString()?.toBoolean()

    // ---- конфиг ----

    private fun importConfig(file: File): Boolean {
        // False only when config.yml is absent; a present file counts as imported even if no key
        // matched.
        if (!file.isFile) return false
        val y = read(file)
        val cfg = ServerChat.config
        y["default-channel"].str()?.let { cfg.defaultChannel = it }
        val fmt = y["format"]
        if (fmt is Map<*, *>) {
            @Suppress("UNCHECKED_CAST")
            val f = fmt as Map<String, Any?>
            f["default"].str()?.let { cfg.formats.default = it }
            f["announce"].str()?.let { cfg.formats.announce = it }
            f["emote"].str()?.let { cfg.formats.emote = it }
            f["private-message"].str()?.let { cfg.formats.privateMessage = it }
        }
        (y["censors"] as? List<*>)?.let { cfg.censors = it.mapNotNull { m -> m.str() } }
        y["use-channel-emotes"].bool()?.let { cfg.useChannelEmotes = it }
        y["log-chat"].bool()?.let { cfg.logChat = it }
        // HeroChat's log-to-bukkit key feeds logToConsole.
        y["log-to-bukkit"].bool()?.let { cfg.logToConsole = it }
        y["twitter-style-private-messages"].bool()?.let { cfg.twitterStylePrivateMessages = it }
        return true
    }

    // ---- каналы ----

    private fun importChannels(dir: File): Int {
        var count = 0
        dir.listFiles { f -> f.name.endsWith(".yml") }?.forEach { file ->
            val base = file.nameWithoutExtension
            if (base.lowercase() in SKIP_CHANNELS) return@forEach
            // A channel already registered under this name is left alone and not counted, so
            // running the import again adds no duplicates.
            if (ServerChat.channels.find(base) != null) return@forEach

            val y = read(file)
            val ch = Channel().apply {
                // For example, global.yml gives base "global" and name "Global".
                name = base.replaceFirstChar { it.uppercase() }
                // ник без цветов, не подходящий под шаблон или отсутствующий → имя канала
                nick = y["nick"].str()?.clean()
                    ?.takeIf { it.matches(Channel.NAME_PATTERN) } ?: name
                format = y["format"].str() ?: "{default}"
                color = colorCode(y["color"].str())
                distance = y["distance"].str()?.toIntOrNull() ?: 0
                // "shortcut" wins; "shortcutAllowed" is read only when it is absent.
                shortcut = (y["shortcut"] ?: y["shortcutAllowed"]).bool() ?: false
                verbose = y["verbose"].bool() ?: false
                crossworld = y["crossworld"].bool() ?: true
                muted = y["muted"].bool() ?: false
                setPassword(y["password"].str())
                // setPassword must run first, since this line and the next read hasPassword.
                restricted = hasPassword
                autoJoin = !hasPassword            // пасс. каналы — только по паролю
                worlds = strings(y["worlds"]).toMutableList()
                bans = ids(y["bans"])
                mutes = ids(y["mutes"])
                moderators = ids(y["moderators"])
                // count grows only for added channels, so order runs 10, 20, 30 without gaps;
                // listFiles guarantees no file order.
                order = 10 + count * 10            // в порядке импорта
            }
            ServerChat.channels.add(ch)
            count++
        }
        return count
    }

    // ---- игроки ----

    private fun importChatters(dir: File): Int {
        if (!dir.isDirectory) return 0
        // Resolves against the current world's save root, so a loaded world is needed.
        val store = ChatterStore(File(DimensionManager.getCurrentSaveRootDirectory(), "dfchat/players"))
        var count = 0
        // walkTopDown also picks up files in nested subfolders.
        dir.walkTopDown().filter { it.isFile && it.name.endsWith(".yml") }.forEach { file ->
            val y = read(file)
            val name = y["name"].str() ?: file.nameWithoutExtension
            val id = resolve(name) ?: return@forEach
            // An existing record wins over the HeroChat data.
            if (store.exists(id)) return@forEach   // уже есть (вошёл раньше) — не трогаем
            val c = store.load(id, name)
            c.channels = strings(y["channels"]).map { it.lowercase() }
                .filter { it !in SKIP_CHANNELS && ServerChat.channels.find(it) != null }.toMutableSet()
            val active = y["activeChannel"].str()
            // Focus keeps its original case but must be a kept channel: activeChannel "Global"
            // with channels [global] gives focus "Global"; otherwise it is empty.
            c.focus = active?.takeIf { it.lowercase() in c.channels } ?: ""
            c.ignores = ids(y["ignores"])
            c.muted = y["muted"].bool() ?: false
            c.firstLogin = c.channels.isEmpty()    // экран приветствия — если каналов не оставалось
            store.save(c)
            count++
        }
        return count
    }

    // ---- хелперы ----

    private fun strings(value: Any?): List<String> =
        (value as? List<*>)?.mapNotNull { it?.toString() } ?: emptyList()

    /** Имена игроков HeroChat → их UUID строками; нераспознанные пропускаются. */
    private fun ids(value: Any?): MutableSet<String> =
        strings(value).mapNotNull { resolve(it)?.toString() }.toMutableSet()

    private fun resolve(name: String): UUID? {
        // With no running server every name resolves to null and is skipped.
        val server = MinecraftServer.func_71276_C() ?: return null
        server.func_152358_ax().func_152655_a(name)?.let { return it.id }
        // When the profile cache has no entry and func_71266_T is false, a name-based UUID of
        // "OfflinePlayer:" plus the name is returned.
        if (!server.func_71266_T()) return UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
        DfChat.log.warn("HeroChat import: can't resolve UUID of {}, skipped", name)
        return null
    }

    private fun String.clean(): String = Text.stripCodes(this.replace('&', '§'))

    /** "BLUE" → код цвета ('9'); неизвестное/пустое → 'f'. */
    private fun colorCode(name: String?): Char {
        // Spaces become underscores and case is ignored, so "dark blue" matches DARK_BLUE; the
        // entry must also pass func_96302_c.
        val c = EnumChatFormatting.values().firstOrNull {
            it.func_96302_c() && it.name.equals(name?.trim()?.replace(' ', '_'), ignoreCase = true)
        }
        // Takes the second character of the entry's string form, the code letter after the section
        // sign; null or no match gives 'f'.
        return c?.toString()?.get(1) ?: 'f'
    }
}

package org.daltanix.dfchat.server.config

import java.io.File
import org.daltanix.dfchat.common.YamlFiles

/**
 * Whole-server settings. Channels live separately as `channels/<name>.yml`.
 */
class ChatConfig {
    /** This server's id; integrations use it (Kristina: must match KristinaLLM servers.toml). */
    var serverId: String = "server"

    /** Longest message accepted from a chat tab. Longer input is cut silently (never a kick). */
    var maxMessageLength: Int = 256

    /** Tab messages: burst size and tokens regained per second. */
    var rateLimitBurst: Int = 6
    /**
     * Only the burst is clamped on load; this rate is used as read from the file.
     */
    var rateLimitPerSecond: Double = 1.0

    /** Channel players are put in when they have none. */
    var defaultChannel: String = "Global"

    /** HeroChat-style tokens: {color} {nick} {name} {prefix} {suffix} {group} {sender} {plainsender} {world} {msg} */
    var formats: Formats = Formats()

    /** Regex, optionally followed by ;replacement. Without one the match becomes asterisks. */
    var censors: List<String> = emptyList()

    /** '@name message' in plain chat sends a private message (off: @name is a mention). */
    var twitterStylePrivateMessages: Boolean = false

    /** /me goes to the focused channel; otherwise a server-wide emote. */
    var useChannelEmotes: Boolean = true

    var logChat: Boolean = true
    var logToConsole: Boolean = true

    /** What channel moderators may do in their own channels. */
    var moderatorPermissions: ModeratorPermissions = ModeratorPermissions()

    /** Player chat data is saved this often (and on logout / shutdown). */
    var saveIntervalSeconds: Int = 300

    /** @name mentions of online players. Vanished players are never highlighted (no reveal). */
    var mentions: Mentions = Mentions()

    /**
     * Default formats use § colour codes, which come out as literal text if a format is written
     * without them.
     */
    class Formats {
        var default: String = "§7<{color}{nick}§7> {prefix}{suffix}{sender}§f: §r{msg}"
        var announce: String = "{color}<{nick}> {msg}"
        var emote: String = "{color}<{nick}> * {msg}"
        var privateMessage: String = "§6{convoaddress} §b{convopartner}§d: {msg}"

        // Pieces for composing {convoaddress}.
        var privateTo: String = "Кому"
        var privateFrom: String = "От"
    }

    class ModeratorPermissions {
        var canKick: Boolean = true
        var canBan: Boolean = true
        var canMute: Boolean = true
        var canRemoveChannel: Boolean = true
        var canModify: Boolean = true
        var canColorMessages: Boolean = true
        var canViewInfo: Boolean = true
    }

    class Mentions {
        var enabled: Boolean = true

        /** Minecraft colour code the mention renders in. */
        var color: Char = 'e'
    }

    /**
     * Each ChatConfig field needs a default value, because the loader falls back to ChatConfig()
     * when the file is missing.
     */
    companion object {
        /**
         * Keys are property names and become YAML comments on save; they repeat the KDoc above, so
         * keep both in step when either changes.
         */
        private val COMMENTS = mapOf(
            "serverId" to "This server's id; integrations use it (Kristina: must match KristinaLLM servers.toml).",
            "maxMessageLength" to "Longest message accepted from a chat tab. Longer input is cut silently (never a kick).",
            "rateLimitBurst" to "Tab messages: burst size and tokens regained per second.",
            "defaultChannel" to "Channel players are put in when they have none.",
            "formats" to "HeroChat-style tokens: {color} {nick} {name} {prefix} {suffix} {group} {sender} {plainsender} {world} {msg}",
            "censors" to "Regex, optionally followed by ;replacement. Without one the match becomes asterisks.",
            "twitterStylePrivateMessages" to "'@name message' in plain chat sends a private message (off: @name is a mention).",
            "useChannelEmotes" to "/me goes to the focused channel; otherwise a server-wide emote.",
            "moderatorPermissions" to "What channel moderators may do in their own channels.",
            "saveIntervalSeconds" to "Player chat data is saved this often (and on logout / shutdown).",
            "mentions" to "@name mentions of online players. Vanished players are never highlighted (no reveal)."
        )

        fun load(file: File): ChatConfig {
            val config = YamlFiles.load(file, ChatConfig::class.java) { ChatConfig() }
            // Clamped on every load, so a file value below 16 becomes 16 and one above 4096
            // becomes 4096; e.g. 10000 is read back as 4096.
            config.maxMessageLength = config.maxMessageLength.coerceIn(16, 4096)
            // A burst below 1 would mean no message could ever pass, so 0 or a negative value is
            // raised to 1.
            config.rateLimitBurst = config.rateLimitBurst.coerceAtLeast(1)
            // The YAML loader can set a field to null when the file has an empty mentions entry,
            // despite the non-null type; this restores the defaults.
            if (config.mentions == null) config.mentions = Mentions()
            // Written back after clamping so the file shows the values actually in effect, with
            // comments added for keys the file lacked.
            save(file, config)
            return config
        }

        fun save(file: File, config: ChatConfig) =
            YamlFiles.save(file, config, COMMENTS, "Daltanix Chat server settings. Channels: channels/*.yml")
    }
}

package org.daltanix.dfchat.server.channel

import java.security.MessageDigest
import java.util.UUID

/**
 * A chat channel: its display settings, access rules and runtime membership.
 */
class Channel {
    var name: String = ""
    var nick: String = ""
    /** Russian title. */
    var titleRu: String = ""
    /** English title. */
    var titleEn: String = ""
    /** `&`-colour code char of the channel. */
    var color: Char = 'f'
    /** Format template. Default = pass-through. */
    var format: String = "{default}"
    var order: Int = 100
    var distance: Int = 0
    var crossworld: Boolean = true
    var worlds: MutableList<String> = mutableListOf()
    var shortcut: Boolean = false
    var verbose: Boolean = false

    /** When set, every player counts as muted in this channel. */
    var muted: Boolean = false
    var restricted: Boolean = false
    var autoJoin: Boolean = false
    var leavable: Boolean = true
    var readOnly: Boolean = false

    /** SHA-256 hex of the join password; empty = no password. */
    var passwordHash: String = ""

    /** Player UUIDs as strings. */
    var bans: MutableSet<String> = mutableSetOf()
    var mutes: MutableSet<String> = mutableSetOf()
    var moderators: MutableSet<String> = mutableSetOf()

    /** Runtime membership; not serialized. */
    @Transient
    var members: MutableSet<UUID> = mutableSetOf()

    /** The stable tab id: `ch:<name>`. */
    val tabId: String get() = "ch:${name.lowercase()}"

    val hasPassword: Boolean
        get() = passwordHash.isNotEmpty()

    fun isBanned(id: UUID): Boolean = bans.contains(id.toString())
    /**
     * The channel-wide flag overrides the per-player list; a moderator is muted too.
     */
    fun isMuted(id: UUID): Boolean = muted || mutes.contains(id.toString())
    fun isModerator(id: UUID): Boolean = moderators.contains(id.toString())

    /** Checks a join password against the hash; always passes when there is no password. */
    fun checkPassword(candidate: String?): Boolean =
        !hasPassword || (candidate != null && hash(candidate) == passwordHash)

    /** Sets the password: empty/`none` clears it. */
    fun setPassword(plain: String?) {
        // `none` in any case clears the password, so `none` can never be used as a password.
        passwordHash = if (plain.isNullOrEmpty() || plain.equals("none", ignoreCase = true)) ""
        else hash(plain)
    }

    /**
     * Fills in fields left empty or null, e.g. by a partial deserialized entry.
     */
    fun normalize() {
        if (nick.isEmpty()) nick = name
        // These null checks matter because a deserializer can leave a non-null property null
        // despite its type.
        if (worlds == null) worlds = mutableListOf()
        if (bans == null) bans = mutableSetOf()
        if (mutes == null) mutes = mutableSetOf()
        if (moderators == null) moderators = mutableSetOf()
        // Members are transient, so after deserialization this set may be null and must be rebuilt
        // here.
        if (members == null) members = mutableSetOf()
    }

    companion object {
        /** Channel name: 1–32 chars of the nickname alphabet. */
        val NAME_PATTERN = Regex("[A-Za-z0-9_]{1,32}")

        /** SHA-256 in hex. */
        fun hash(plain: String): String =
            MessageDigest.getInstance("SHA-256").digest(plain.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
    }
}

package org.daltanix.dfchat.server.chatter

import java.util.UUID

/**
 * Per-player state persisted as JSON. Channels, focus and ignores survive
 * re-login; `@Transient` fields are runtime-only.
 *
 * Mutable fields with defaults and setters: Gson fills fields directly rather than
 * through constructors, so a file written by an older version just misses the new
 * field and keeps its default.
 */
class Chatter {
    /**
     * Filled by ChatterStore.load from the file name's UUID, so a stored value is overwritten; id
     * parses this and throws while it is empty.
     */
    var uuid: String = ""
    var lastName: String = ""

    /**
     * Linked sets keep insertion order, so channels and ignores save to JSON in the order they
     * were added.
     */
    var channels: MutableSet<String> = LinkedHashSet()
    var focus: String = ""
    var ignores: MutableSet<String> = LinkedHashSet()
    var muted: Boolean = false
    var firstLogin: Boolean = true

    /** AFK message, `null` means active. Runtime flag. */
    @Transient var afkMessage: String? = null

    /** The last person who pm'd this player, for `/r`. Runtime flag. */
    @Transient var lastPmFrom: UUID? = null

    /** Which of [conversations] fills the private tab. Runtime flag. */
    @Transient var focusConversation: UUID? = null

    /** Open private tabs in this session. Runtime flag. */
    @Transient var conversations: MutableSet<UUID> = LinkedHashSet()

    /** Set whenever an account value changes, cleared on save. */
    @Transient var dirty: Boolean = false

    /** The player is on the mod client. Runtime flag. */
    @Transient var modded: Boolean = false

    /** Flood bucket: spendable messages and the time they were computed for. Runtime. */
    @Transient var tokens: Double = 0.0
    /**
     * Paired with tokens: the refill since this timestamp is what is added before spending.
     */
    @Transient var lastRefillMs: Long = 0L

    /**
     * Parses on every access; throws IllegalArgumentException if uuid is not a valid UUID string.
     */
    val id: UUID get() = UUID.fromString(uuid)

    /**
     * Ignores are stored as UUID strings, so the lookup compares against toString() of the UUID.
     */
    fun isIgnoring(other: UUID): Boolean = ignores.contains(other.toString())

    /** Gson bypasses constructors, so collection fields may come back null. */
    fun normalize() {
        // Gson can write an explicit JSON null into a non-null Kotlin type, which these checks
        // repair.
        if (channels == null) channels = LinkedHashSet()
        if (ignores == null) ignores = LinkedHashSet()
        // Transient fields are never read from JSON; this covers any other path that leaves the
        // field null.
        if (conversations == null) conversations = LinkedHashSet()
    }
}

package org.daltanix.dfchat.server.platform

import net.minecraft.entity.player.EntityPlayerMP

/**
 * Abstraction over the server backend for chat: permissions, name rendering, filtering and message
 * ingress. Member names carry no platform-specific types beyond EntityPlayerMP.
 */
interface Platform {

    // --- Identity --------------------------------------------------------

    fun getName(): String

    // --- Permissions -----------------------------------------------------

    fun hasPermission(player: EntityPlayerMP, node: String, default: PermDefault): Boolean

    /**
     * True if [player] has an explicit grant or denial for [node] in the
     * backend's permission system.
     */
    fun isPermissionSet(player: EntityPlayerMP, node: String): Boolean

    /**
     * Hands the permission key to whatever permissions manager the platform
     * uses.
     */
    fun registerPermission(node: String, default: PermDefault, description: String)

    // --- Chat message rendering ------------------------------------------

    /**
     * The "plain" part of the player's display name. Prefix and suffix are
     * provided separately.
     */
    fun displayName(player: EntityPlayerMP): String
    /**
     * Returns a String, never null, so a player without a prefix must be given an empty string or
     * some other default chosen by the backend.
     */
    fun prefix(player: EntityPlayerMP): String
    fun suffix(player: EntityPlayerMP): String
    /**
     * Returns a single group name as a String, not a list.
     */
    fun group(player: EntityPlayerMP): String

    /** Custom filters / preprocessors can be applied here. */
    fun filterChat(player: EntityPlayerMP, message: String): String?

    /** Installs the receiver for incoming player chat messages. */
    fun installIngress(sink: (EntityPlayerMP, String) -> Unit)

    // Hook for restrictions (e.g. blocking certain mentions, etc.)
    fun canMention(sender: EntityPlayerMP, target: EntityPlayerMP): Boolean = true
}

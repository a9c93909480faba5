package org.daltanix.dfchat.server

import net.minecraft.entity.player.EntityPlayerMP

import org.daltanix.dfchat.server.channel.Channel
import org.daltanix.dfchat.server.platform.PermDefault
import org.daltanix.dfchat.server.platform.Platform

/** Permission nodes. */
object Perms {
    const val PREFIX = "dfchat"

    const val PM = "$PREFIX.pm"
    const val MOD = "$PREFIX.mod"
    const val GLOBAL_MUTE = "$PREFIX.mute"
    const val CREATE = "$PREFIX.create"
    const val ADMIN = "$PREFIX.admin"
    /**
     * This node sits under the admin node's name, but it is registered and checked as a node of
     * its own.
     */
    const val UNIGNORABLE = "$ADMIN.unignore"
    /** Server-wide /me reach. */
    const val EMOTE_GLOBAL = "$PREFIX.emote"
    /** Write in read-only channels (announcements). */
    const val READ_ONLY_BYPASS = "$PREFIX.readonly.bypass"

    enum class ChannelPerm(val node: String, val playerDefault: Boolean) {
        JOIN("join", true),
        LEAVE("leave", true),
        SPEAK("speak", true),
        FOCUS("focus", true),
        EMOTE("emote", true),
        INFO("info", true),
        AUTOJOIN("autojoin", false),
        FORCE_JOIN("force.join", false),
        FORCE_LEAVE("force.leave", false),
        KICK("kick", false),
        BAN("ban", false),
        MUTE("mute", false),
        REMOVE("remove", false),
        MODIFY("modify", false),
        COLOR("color", false),
    }

    /**
     * Resolve a channel permission. Per-channel node wins if isPermissionSet;
     * otherwise fall back to the -.all node with its playerDefault. On restricted
     * channels join/speak/focus/info are OP-only by default and need the
     * per-channel node unless the -.all node is explicitly set.
     */
    fun has(
        platform: Platform,
        player: EntityPlayerMP,
        perm: ChannelPerm,
        channel: Channel,
    ): Boolean {
        // Channel names are lowercased so they match the nodes built in register, whatever case
        // the channel was given.
        val specific = "$PREFIX.${perm.node}.${channel.name.lowercase()}"
        val all = "$PREFIX.${perm.node}.all"
        // An explicitly set per-channel node wins in either direction, so it can grant or deny
        // regardless of the all-node.
        if (platform.isPermissionSet(player, specific)) {
            return platform.hasPermission(player, specific, PermDefault.OP)
        }
        // Only join, speak, focus and info are gated; perms such as leave or emote keep their
        // usual defaults on restricted channels.
        val restricted = channel.restricted && perm in RESTRICTED_GATED
        if (restricted && !platform.isPermissionSet(player, all)) {
            // A restricted channel hands the player-default perms only to ops by
            // default; an explicitly set all-node is still checked below
            return platform.hasPermission(player, specific, PermDefault.OP)
        }
        // Even when the all-node is set on a restricted channel, its default stays OP, because
        // restricted forces the non-TRUE branch.
        val d = if (perm.playerDefault && !restricted) PermDefault.TRUE else PermDefault.OP
        return platform.hasPermission(player, all, d)
    }

    /** Global (non channel-scoped) node. */
    fun has(platform: Platform, player: EntityPlayerMP, node: String, default: PermDefault = PermDefault.OP): Boolean =
        platform.hasPermission(player, node, default)

    private val RESTRICTED_GATED = setOf(
        ChannelPerm.JOIN, ChannelPerm.SPEAK, ChannelPerm.FOCUS, ChannelPerm.INFO,
    )

    /**
     * Per-channel colour: dfchat.color.all.<channel>, then .all.all, then
     * dfchat.color.<code>.<channel>, then .<code>.all. Ops only by default.
     */
    fun canUseColor(
        platform: Platform,
        player: EntityPlayerMP,
        channel: Channel?,
        code: Char,
    ): Boolean {
        // With no channel, the scope becomes "all", so the first and third candidates collapse to
        // the all-node forms.
        val scope = channel?.name?.lowercase() ?: "all"
        // Any one matching node grants the code, and each falls back to ops only, so an op can
        // always use every colour.
        return listOf(
            "$PREFIX.color.all.$scope",
            "$PREFIX.color.all.all",
            "$PREFIX.color.$code.$scope",
            "$PREFIX.color.$code.all",
        ).any { platform.hasPermission(player, it, PermDefault.OP) }
    }

    /** Register every node with its default. */
    fun register(platform: Platform, channels: Collection<Channel>) {
        // The all-node carries the player default, while every per-channel node is registered
        // OP-only. For example, speak.all defaults to TRUE, while speak.<channel> stays unset for
        // players until configured.
        for (perm in ChannelPerm.values()) {
            val d = if (perm.playerDefault) PermDefault.TRUE else PermDefault.OP
            platform.registerPermission("$PREFIX.${perm.node}.all", d, "dfchat ${perm.node} in every channel")
            for (c in channels) {
                platform.registerPermission(
                    "$PREFIX.${perm.node}.${c.name.lowercase()}",
                    PermDefault.OP,
                    "dfchat ${perm.node} in ${c.name}",
                )
            }
        }
        platform.registerPermission(PM, PermDefault.TRUE, "Private messages")
        platform.registerPermission(EMOTE_GLOBAL, PermDefault.TRUE, "Server-wide /me when channel emotes are off")
        platform.registerPermission(MOD, PermDefault.OP, "Toggle channel moderators")
        platform.registerPermission(GLOBAL_MUTE, PermDefault.OP, "Mute a player in every channel")
        platform.registerPermission(CREATE, PermDefault.OP, "Create channels")
        platform.registerPermission(ADMIN, PermDefault.OP, "Save, reload, import")
        platform.registerPermission(UNIGNORABLE, PermDefault.OP, "Private messages can't be ignored")
        platform.registerPermission(READ_ONLY_BYPASS, PermDefault.OP, "Write in read-only channels (announcements)")
    }
}

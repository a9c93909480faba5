/*
 * Handles /ch for players and the console: exec lowercases the first argument, checks its minimum
 * argument count in SUBS and dispatches it. list, info, save, reload and import work for any
 * sender, the rest need a player, and a first word that is no subcommand is taken as a channel to
 * focus. Each handler finds the channel through channel(), checks a node or, through allowed(), a
 * moderator right granted by the config, changes state through ServerChat and saves the channel it
 * changed. Ban, mute and moderator lists are sets of id strings flipped by toggle, so repeating a
 * command undoes it.
 */
package org.daltanix.dfchat.server.command

import java.io.File
import java.util.UUID
import kotlin.reflect.KMutableProperty1

import net.minecraft.command.ICommandSender
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.util.ChatComponentText
import net.minecraft.util.EnumChatFormatting
import net.minecraftforge.common.DimensionManager

import org.daltanix.dfchat.server.Messages
import org.daltanix.dfchat.server.Perms
import org.daltanix.dfchat.server.Perms.ChannelPerm
import org.daltanix.dfchat.server.ServerChat
import org.daltanix.dfchat.server.channel.Channel
import org.daltanix.dfchat.server.chatter.ChatterStore
import org.daltanix.dfchat.server.importer.HeroChatImporter

/** /ch — channels: focus, join, leave, moderation, settings and the admin's save, reload, import. */
class ChCommand : DfCommand("ch", emptyList(), "/ch <канал> [пароль] | ${SUBS.keys.joinToString(" | ")}") {

    override fun run(player: EntityPlayerMP, args: Array<String>) = exec(player, args)

    override fun runConsole(sender: ICommandSender, args: Array<String>) = exec(sender, args)

    private fun exec(s: ICommandSender, args: Array<String>) {
        // With no arguments the full usage line is shown in red; only the subcommand name is
        // lowercased, so /ch JOIN works while args keeps its case.
        val sub = args.firstOrNull()?.lowercase() ?: return say(s, "§c$usage")
        val a = args.drop(1)
        // Only names in SUBS are checked: /ch ban trade has 1 argument against the 2 needed, so
        // the ban usage is shown and nothing runs.
        SUBS[sub]?.let { (min, help) -> if (a.size < min) return say(s, "§c/ch $sub $help") }
        when (sub) {
            "list" -> return list(s)
            "info" -> return info(s, a[0])
            "save", "reload", "import" -> return admin(s, sub, a)
        }
        // The rest are for players.
        val p = s as? EntityPlayerMP ?: return super.runConsole(s, args)
        // Any other first word reaches focus with the whole list, so args[0] is the channel and
        // the rest its password; mute with one argument is the global mute, with two the
        // per-channel one.
        when (sub) {
            "join" -> join(p, a)
            "leave" -> leave(p, a[0])
            "kick" -> kick(p, a)
            "ban" -> ban(p, a)
            "mute" -> if (a.size == 1) globalMute(p, a[0]) else mute(p, a)
            "mod" -> mod(p, a)
            "create" -> create(p, a[0])
            "remove" -> remove(p, a[0])
            "set" -> set(p, a)
            else -> focus(p, args.toList())
        }
    }

    private fun focus(p: EntityPlayerMP, a: List<String>) {
        val ch = channel(p, a[0]) ?: return
        if (!has(p, ChannelPerm.FOCUS, ch)) return deny(p)
        // A player outside the channel is first joined under all of tryJoin's checks; a refused
        // join stops the focus, and its refusal has already been sent.
        if (!isMember(p, ch) && !tryJoin(p, ch, a.drop(1).joinToString(" "))) return
        ServerChat.focusChannel(p, ch)
        reply(p, Messages.nowChatting(ch.name))
    }

    private fun join(p: EntityPlayerMP, a: List<String>) {
        val ch = channel(p, a[0]) ?: return
        // An existing member gets the joined reply again with no check; the password is all
        // arguments after the name joined with spaces, empty when none is given.
        if (isMember(p, ch) || tryJoin(p, ch, a.drop(1).joinToString(" "))) reply(p, Messages.joined(ch.name))
    }

    private fun tryJoin(p: EntityPlayerMP, ch: Channel, password: String?): Boolean {
        // The first failing check wins, in this order, so a player lacking the join node hears
        // no-permission even when also banned.
        val refusal = when {
            !has(p, ChannelPerm.JOIN, ch) -> Messages.NO_PERMISSION
            ch.isBanned(p.func_110124_au()) -> Messages.BANNED
            !ch.checkPassword(password) -> Messages.BAD_PASSWORD
            !ServerChat.worldAllowed(p, ch) -> Messages.BAD_WORLD
            else -> null
        }
        refusal?.let { reply(p, it); return false }
        ServerChat.joinChannel(p, ch)
        return true
    }

    private fun leave(p: EntityPlayerMP, name: String) {
        val ch = channel(p, name) ?: return
        val refusal = when {
            !has(p, ChannelPerm.LEAVE, ch) -> Messages.NO_PERMISSION
            !isMember(p, ch) -> Messages.NO_CHANNEL
            !ch.leavable -> Messages.notLeavable(ch.name)
            // isMember already refused when the player has no chatter, so the !! only runs with
            // one; refusing the last channel keeps this command from leaving a player in none.
            ServerChat.chatter(p)!!.channels.size <= 1 -> Messages.CANT_LEAVE_LAST
            else -> null
        }
        if (refusal != null) return reply(p, refusal)
        ServerChat.leaveChannel(p, ch)
        reply(p, Messages.left(ch.name))
        if (ch.verbose) ServerChat.announce(ch, Messages.announceLeave(p.func_70005_c_()))
    }

    private fun list(s: ICommandSender) {
        val p = s as? EntityPlayerMP
        val mine = p?.let { ServerChat.chatter(it)?.channels }.orEmpty()
        // Sorted by order, then by name ignoring case, so order 0 Trade comes before order 1
        // Alpha; a player sees their own channels plus those they may join and are not banned
        // from.
        val shown = ServerChat.channels.all.sortedWith(compareBy({ it.order }, { it.name.lowercase() })).filter {
            p == null || it.name.lowercase() in mine ||
                (has(p, ChannelPerm.JOIN, it) && !it.isBanned(p.func_110124_au()))
        }
        val names = shown.joinToString("§7, ") { "§${it.color}${it.name}" + if (it.name.lowercase() in mine) "§7*" else "" }
        say(s, (if (p == null) "§7Каналы: " else "§7Каналы (* — вы в канале): ") + names)
    }

    private fun info(s: ICommandSender, name: String) {
        val ch = channel(s, name) ?: return
        if (s is EntityPlayerMP && !allowed(s, ch, ChannelPerm.INFO, mods().canViewInfo)) return deny(s)
        // The names of the FLAGS that are true, in map order, then password when one is set.
        val flags = FLAGS.filter { it.value.get(ch) }.keys + (if (ch.hasPassword) listOf("password") else emptyList())
        listOf(
            "§6Канал §${ch.color}${ch.name} §6${listOf(ch.titleRu, ch.titleEn).filter { it.isNotEmpty() }.joinToString(" / ")}",
            "§7Ник: §f${ch.nick}§7, цвет: §${ch.color}${ch.color}",
            "§7Флаги: §f${flags.joinToString(", ")}",
            "§7Дистанция: §f${ch.distance}§7, миры: §f${ch.worlds.joinToString(", ").ifEmpty { "все" }}",
            "§7Участники: §f${ch.members.joinToString(", ") { ServerChat.nameOf(it) }}",
            "§7Модераторы: §f${ch.moderators.joinToString(", ") { runCatching { ServerChat.nameOf(UUID.fromString(it)) }.getOrDefault(it) }}",
        ).forEach { say(s, it) }
    }

    private fun kick(p: EntityPlayerMP, a: List<String>) {
        val ch = channel(p, a[0]) ?: return
        if (!allowed(p, ch, ChannelPerm.KICK, mods().canKick)) return deny(p)
        val t = ServerChat.onlineByName(a[1]) ?: return reply(p, Messages.unknownPlayer(a[1]))
        if (!isMember(t, ch)) return reply(p, "§c${t.func_70005_c_()} не в канале ${ch.name}")
        expel(p, t, ch, Messages.announceKick(t.func_70005_c_()))
    }

    private fun ban(p: EntityPlayerMP, a: List<String>) {
        val ch = channel(p, a[0]) ?: return
        if (!allowed(p, ch, ChannelPerm.BAN, mods().canBan)) return deny(p)
        // The target comes from resolveId, not from online players; it is expelled only when
        // online and a member, otherwise the issuer alone hears of the ban.
        val (id, name) = resolveId(a[1]) ?: return reply(p, Messages.unknownPlayer(a[1]))
        // Banning an id that is already banned lifts the ban, because toggle removes a present id
        // and returns false.
        val banned = toggle(ch.bans, id)
        ServerChat.channels.save(ch)
        if (!banned) return reply(p, "§7$name разблокирован в канале §f${ch.name}")
        val t = ServerChat.online(id)
        if (t != null && isMember(t, ch)) expel(p, t, ch, Messages.announceBan(name))
        else reply(p, "§7${Messages.announceBan(name)} §f${ch.name}")
    }

    private fun expel(p: EntityPlayerMP, t: EntityPlayerMP, ch: Channel, text: String) {
        // The target leaves before the announcement and is told directly; the issuer gets a copy
        // only when not listed in ch.members.
        ServerChat.leaveChannel(t, ch)
        ServerChat.announce(ch, text)
        reply(t, "§c$text §f${ch.name}")
        if (p.func_110124_au() !in ch.members) reply(p, "§7$text §f${ch.name}")
    }

    private fun mute(p: EntityPlayerMP, a: List<String>) {
        val ch = channel(p, a[0]) ?: return
        if (!allowed(p, ch, ChannelPerm.MUTE, mods().canMute)) return deny(p)
        val (id, name) = resolveId(a[1]) ?: return reply(p, Messages.unknownPlayer(a[1]))
        val muted = toggle(ch.mutes, id)
        ServerChat.channels.save(ch)
        reply(p, if (muted) "§7$name лишён голоса в канале §f${ch.name}" else "§7$name снова может писать в канале §f${ch.name}")
    }

    private fun globalMute(p: EntityPlayerMP, target: String) {
        if (!has(p, Perms.GLOBAL_MUTE)) return deny(p)
        val (id, name) = resolveId(target) ?: return reply(p, Messages.unknownPlayer(target))
        // A player who is online but has no chatter is treated as offline and read from the store.
        val online = ServerChat.online(id)?.let { ServerChat.chatter(it) }
        // Offline: in its file, as the importer does.
        val store = ChatterStore(File(DimensionManager.getCurrentSaveRootDirectory(), "dfchat/players"))
        val c = online ?: store.load(id, name)
        c.muted = !c.muted
        // An online chatter is only marked dirty here, while an offline one is written back to its
        // file at once.
        if (online != null) c.dirty = true else store.save(c)
        reply(p, if (c.muted) "§7$name лишён голоса во всех каналах" else "§7$name снова может писать")
    }

    private fun mod(p: EntityPlayerMP, a: List<String>) {
        // The moderator node is global, not per channel; the list holds id strings, which info
        // turns back into names.
        if (!has(p, Perms.MOD)) return deny(p)
        val ch = channel(p, a[0]) ?: return
        val (id, name) = resolveId(a[1]) ?: return reply(p, Messages.unknownPlayer(a[1]))
        val now = toggle(ch.moderators, id)
        ServerChat.channels.save(ch)
        reply(p, "§7$name ${if (now) "теперь" else "больше не"} модератор канала §f${ch.name}")
    }

    private fun create(p: EntityPlayerMP, name: String) {
        if (!has(p, Perms.CREATE)) return deny(p)
        // A subcommand's name can't be a channel's: /ch <name> runs the subcommand.
        if (!name.matches(Channel.NAME_PATTERN) || name.lowercase() in SUBS) return reply(p, "§cНедопустимое имя канала: $name")
        if (ServerChat.channels.find(name) != null) return reply(p, "§cКанал уже есть: $name")
        val ch = Channel().apply { this.name = name; normalize() }
        // add only puts the channel in memory, so save must follow for it to get a file.
        ServerChat.channels.add(ch)
        ServerChat.channels.save(ch)
        // Its nodes (the shared ones again, unchanged).
        Perms.register(ServerChat.platform, listOf(ch))
        reply(p, "§7Канал создан: §f$name")
        ServerChat.joinChannel(p, ch)
    }

    private fun remove(p: EntityPlayerMP, name: String) {
        val ch = channel(p, name) ?: return
        if (!allowed(p, ch, ChannelPerm.REMOVE, mods().canRemoveChannel)) return deny(p)
        ServerChat.removeChannel(ch)
        reply(p, "§7Канал удалён: §f${ch.name}")
    }

    private fun set(p: EntityPlayerMP, a: List<String>) {
        val ch = channel(p, a[0]) ?: return
        if (!allowed(p, ch, ChannelPerm.MODIFY, mods().canModify)) return deny(p)
        // The match ignores case but yields the FIELDS spelling, so TITLERU becomes titleRu and
        // the TEXTS and FLAGS lookups find their key.
        val field = FIELDS.firstOrNull { it.equals(a[1], true) }
            ?: return reply(p, "§cНет такого поля: ${a[1]}. Поля: ${FIELDS.joinToString(", ")}")
        val v = a.drop(2).joinToString(" ")
        // A branch gives true only when the value is valid and stored, so a distance of -5 or abc
        // changes nothing. worlds splits on commas and spaces and drops none, so 'world, DIM-1'
        // gives two names and none clears the list. The last branch can only see a FLAGS name,
        // because FIELDS holds nothing else, so getValue finds it.
        val ok = when (field) {
            "nick" -> v.matches(Channel.NAME_PATTERN).also { if (it) ch.nick = v }
            "color" -> colorOf(v)?.also { ch.color = it } != null
            "order" -> v.toIntOrNull()?.also { ch.order = it } != null
            "distance" -> v.toIntOrNull()?.takeIf { it >= 0 }?.also { ch.distance = it } != null
            "worlds" -> { ch.worlds = v.split(',', ' ').filter { it.isNotEmpty() && it != "none" }.toMutableList(); true }
            "password" -> { ch.setPassword(v); true }
            in TEXTS -> { TEXTS.getValue(field).set(ch, v); true }
            else -> bool(v)?.also { FLAGS.getValue(field).set(ch, it) } != null
        }
        if (!ok) return reply(p, "§cНеверное значение: $v")
        ServerChat.channels.save(ch)
        ServerChat.refreshChannel(ch)
        reply(p, "§7${ch.name}: $field = §f${if (field == "password") "***" else v}")
    }

    private fun admin(s: ICommandSender, sub: String, a: List<String>) {
        if (s is EntityPlayerMP && !has(s, Perms.ADMIN)) return deny(s)
        when (sub) {
            "save" -> { ServerChat.saveAll(); say(s, "§aСохранено.") }
            "reload" -> { ServerChat.reload(); say(s, "§aПерезагружено.") }
            // Relative to the server's working folder.
            else -> say(s, HeroChatImporter.run(File(a.joinToString(" "))))
        }
    }

    override fun complete(sender: ICommandSender, args: Array<String>): List<String>? {
        val sub = args.firstOrNull()?.lowercase() ?: return null
        val channels = ServerChat.channels.all.map { it.name }
        // Completion goes by position: subcommands and channels first, then a channel for
        // subcommands that take one, then a player or a field name.
        return when (args.size) {
            1 -> SUBS.keys.toList() + channels
            // mute also offers players because its one-argument form names one; the subcommands
            // that take no channel must come before the general in SUBS case.
            2 -> when (sub) {
                "mute" -> channels + playerNames()
                "list", "save", "reload", "create", "import" -> null
                in SUBS -> channels
                else -> null
            }
            3 -> when (sub) {
                "kick", "ban", "mute", "mod" -> playerNames()
                "set" -> FIELDS
                else -> null
            }
            else -> null
        }
    }

    private fun say(s: ICommandSender, text: String) =
        if (s is EntityPlayerMP) ServerChat.notify(s, text) else s.func_145747_a(ChatComponentText(text))

    /**
     * Tells the sender the name is unknown and returns null, so each caller can stop with ?:
     * return.
     */
    private fun channel(s: ICommandSender, name: String): Channel? =
        ServerChat.channels.find(name) ?: null.also { say(s, Messages.unknownChannel(name)) }

    private fun isMember(p: EntityPlayerMP, ch: Channel) =
        ServerChat.chatter(p)?.channels?.contains(ch.name.lowercase()) == true

    private fun mods() = ServerChat.config.moderatorPermissions

    /** The channel node, or a moderator of [ch] whose [right] the config grants. */
    private fun allowed(p: EntityPlayerMP, ch: Channel, perm: ChannelPerm, right: Boolean) =
        has(p, perm, ch) || (right && ch.isModerator(p.func_110124_au()))

    private fun has(p: EntityPlayerMP, perm: ChannelPerm, ch: Channel) = Perms.has(ServerChat.platform, p, perm, ch)

    private fun has(p: EntityPlayerMP, node: String) = Perms.has(ServerChat.platform, p, node)

    private fun deny(s: ICommandSender) = say(s, Messages.NO_PERMISSION)

    /** Toggles [id]; true when in now. */
    private fun toggle(set: MutableSet<String>, id: UUID) = !set.remove(id.toString()) && set.add(id.toString())

    /**
     * Accepts true/on and false/off in any case; anything else is null, which set reports as a bad
     * value.
     */
    private fun bool(v: String) = when (v.lowercase()) {
        "true", "on" -> true
        "false", "off" -> false
        else -> null
    }

    /** `c`, `&c`, `red`, `dark blue`. */
    private fun colorOf(v: String): Char? {
        // A single code character, with an optional & and in any case: &C gives c, while a longer
        // word falls through to the name lookup.
        val code = v.removePrefix("&").lowercase().singleOrNull()
        if (code != null && code in "0123456789abcdef") return code
        // A name matches with spaces as underscores, ignoring case, among entries whose
        // func_96302_c() is true; dark blue matches DARK_BLUE, and the second character of its
        // string form is returned.
        return EnumChatFormatting.values().firstOrNull { it.func_96302_c() && it.name.equals(v.trim().replace(' ', '_'), true) }
            ?.toString()?.get(1)
    }

    /**
     * The linked map keeps the order of the usage line and of completions; mute needs just one
     * argument because its channel is optional.
     */
    private companion object {
        /** Subcommand → (arguments it needs, its usage). */
        val SUBS = linkedMapOf(
            "join" to (1 to "<канал> [пароль]"), "leave" to (1 to "<канал>"), "list" to (0 to ""),
            "info" to (1 to "<канал>"), "kick" to (2 to "<канал> <игрок>"), "ban" to (2 to "<канал> <игрок>"),
            "mute" to (1 to "[канал] <игрок>"), "mod" to (2 to "<канал> <игрок>"), "create" to (1 to "<имя>"),
            "remove" to (1 to "<канал>"), "set" to (3 to "<канал> <поле> <значение>"), "save" to (0 to ""),
            "reload" to (0 to ""), "import" to (1 to "<папка>"),
        )
        val FLAGS: Map<String, KMutableProperty1<Channel, Boolean>> = linkedMapOf(
            "crossworld" to Channel::crossworld, "shortcut" to Channel::shortcut, "verbose" to Channel::verbose,
            "muted" to Channel::muted, "restricted" to Channel::restricted, "autojoin" to Channel::autoJoin,
            "leavable" to Channel::leavable, "readonly" to Channel::readOnly,
        )
        val TEXTS: Map<String, KMutableProperty1<Channel, String>> =
            mapOf("format" to Channel::format, "titleRu" to Channel::titleRu, "titleEn" to Channel::titleEn)
        /**
         * The accepted field names in the order an unknown field lists them: fixed fields, then
         * texts, then flags.
         */
        val FIELDS = listOf("nick", "color", "order", "distance", "worlds", "password") + TEXTS.keys + FLAGS.keys
    }
}

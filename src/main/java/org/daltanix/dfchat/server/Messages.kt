/*
 * Holds the chat feature's user-facing text: constants for fixed replies and small functions that
 * splice a name, channel or message into a fixed template. Most start with a Minecraft formatting
 * code: §c for refusals and errors and §7 for neutral notices, with §f switching an inserted name
 * or channel to white.
 */
package org.daltanix.dfchat.server

/** User-facing server strings. */
object Messages {
    const val NO_PERMISSION = "§cНедостаточно прав."
    const val NO_CHANNEL = "§cВы не в канале. Используйте /ch <канал>."
    const val MUTED = "§cВы не можете писать в этот канал."
    const val BAD_WORLD = "§cЭтот канал недоступен в этом мире."
    const val READ_ONLY = "§cЭтот канал только для чтения."
    const val BANNED = "§cВы заблокированы в этом канале."
    const val BAD_PASSWORD = "§cНеверный пароль."
    const val RATE_LIMITED = "§cСлишком часто, подождите немного."
    /**
     * Unlike the refusals around it, this notice uses §7, so it reads as information rather than
     * an error.
     */
    const val NOBODY_HEARS = "§7Вас никто не услышал."
    const val CANT_LEAVE_LAST = "§cНельзя выйти из последнего канала."
    const val CANT_PM_SELF = "§cНельзя писать самому себе."
    const val NO_REPLY_TARGET = "§cНекому отвечать."
    const val IGNORED_BY_TARGET = "§cИгрок вас игнорирует."
    fun unknownChannel(name: String) = "§cКанал не найден: $name"
    fun unknownPlayer(name: String) = "§cИгрок не в сети: $name"
    fun nowChatting(channel: String) = "§7Теперь вы пишете в §f$channel"
    fun nowChattingWith(name: String) = "§7Теперь вы пишете §f$name"
    fun joined(channel: String) = "§7Вы вошли в канал §f$channel"
    fun left(channel: String) = "§7Вы вышли из канала §f$channel"
    /**
     * The announce texts and clickToPm carry no formatting code, so they take whatever colour the
     * caller or surrounding component applies.
     */
    fun announceJoin(name: String) = "$name вошёл в канал"
    fun announceLeave(name: String) = "$name вышел из канала"
    fun announceKick(name: String) = "$name выгнан из канала"
    fun announceBan(name: String) = "$name заблокирован в канале"
    /**
     * A null message falls back to the built-in default text; e.g. afkAutoReply("Bob", null) gives
     * the grey "<AFK> Bob:" prefix followed by that default.
     */
    fun afkAutoReply(name: String, message: String?) = "§7<AFK> $name: ${message ?: "отошёл"}"
    fun clickToPm(name: String) = "Нажмите, чтобы написать $name"
    fun notLeavable(channel: String) = "§cИз канала $channel выйти нельзя."
}

/*
 * Turns a format string into a chat component in two passes. substitute replaces the text
 * placeholders and converts ampersand codes. build then splits the result at {sender} and {msg},
 * adding the sender and message as separate components from Text. The message is never run through
 * substitution, so placeholder text typed by a player stays literal. config and platform are read
 * on each call.
 */
package org.daltanix.dfchat.server

import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.util.ChatComponentText
import net.minecraft.util.IChatComponent
import org.daltanix.dfchat.server.channel.Channel
import org.daltanix.dfchat.server.config.ChatConfig
import org.daltanix.dfchat.server.platform.Platform

/**
 * Builds chat components from the configured format strings, filling in
 * channel, sender and extra placeholders.
 */
class Formatter(
    private val config: () -> ChatConfig,
    private val platform: () -> Platform
) {

    fun channelLine(
        channel: Channel,
        sender: EntityPlayerMP,
        message: String,
        mentions: Map<String, Char> = emptyMap()
    ): IChatComponent = build(resolveFormat(channel.format), channel, sender, message, emptyMap(), mentions)

    fun emoteLine(
        channel: Channel,
        sender: EntityPlayerMP,
        message: String,
        mentions: Map<String, Char> = emptyMap()
    ): IChatComponent {
        // Puts the sender before the message, e.g. "* {msg}" becomes "* {sender} {msg}".
        val format = config().formats.emote.replace("{msg}", "{sender} {msg}")
        return build(format, channel, sender, message, emptyMap(), mentions)
    }

    fun announceLine(channel: Channel, message: String): IChatComponent {
        // With no sender, sender placeholders stay as written. The message is spliced in after
        // substitution, so its ampersands are not translated.
        val format = substitute(config().formats.announce, channel, null, emptyMap())
        return ChatComponentText(format.replace("{msg}", message))
    }

    fun privateLine(sender: EntityPlayerMP, partnerName: String, message: String, toSide: Boolean): IChatComponent {
        val f = config().formats
        // Applied as extra pairs after the sender placeholders. Because channel is null, {color},
        // {nick} and {name} become empty.
        val extra = mapOf(
            "{convoaddress}" to (if (toSide) f.privateTo else f.privateFrom),
            "{convopartner}" to partnerName
        )
        return build(f.privateMessage, null, sender, message, extra)
    }

    /**
     * Lets a channel format embed the global default format through {default}.
     */
    private fun resolveFormat(format: String): String = format.replace("{default}", config().formats.default)

    private fun build(
        format: String,
        channel: Channel?,
        sender: EntityPlayerMP,
        message: String,
        extra: Map<String, String>,
        mentions: Map<String, Char> = emptyMap()
    ): IChatComponent {
        // Positional %1$s and %2$s markers are mapped to {sender} and {msg}, so formats written in
        // that style split the same way.
        val text = substitute(format, channel, sender, extra)
            .replace("%1\$s", "{sender}")
            .replace("%2\$s", "{msg}")

        val root = ChatComponentText("")
        var carry = "" // color codes in effect, carried across component breaks
        var rest = text
        while (rest.isNotEmpty()) {
            val senderAt = rest.indexOf("{sender}")
            val msgAt = rest.indexOf("{msg}")
            // Picks whichever placeholder comes first. E.g. in "<{sender}> {msg}", senderAt is 1
            // and msgAt is 11, so "<" is emitted first, then the sender.
            val next = listOf(senderAt, msgAt).filter { it >= 0 }.minOrNull()
            if (next == null) {
                root.func_150257_a(ChatComponentText(carry + rest))
                break
            }
            if (next > 0) {
                val literal = rest.substring(0, next)
                root.func_150257_a(ChatComponentText(carry + literal))
                carry = Text.trailingCodes(carry + literal)
            }
            if (next == senderAt) {
                val display = platform().displayName(sender)
                root.func_150257_a(Text.playerComponent(display, sender.func_70005_c_(), carry))
                // The display name's own codes feed carry, so text after {sender} continues in the
                // name's final color.
                carry = Text.trailingCodes(carry + display)
                rest = rest.substring(next + "{sender}".length)
            } else {
                // carry is not updated from the message, so later parts start from the codes in
                // effect before it.
                root.func_150257_a(Text.messageComponent(message, carry, mentions))
                rest = rest.substring(next + "{msg}".length)
            }
        }
        return root
    }

    private fun substitute(
        format: String,
        channel: Channel?,
        sender: EntityPlayerMP?,
        extra: Map<String, String>
    ): String {
        var out = format
        if (channel != null) {
            out = out.replace("{color}", "§" + channel.color)
                .replace("{nick}", channel.nick)
                .replace("{name}", channel.name)
        } else {
            out = out.replace("{color}", "").replace("{nick}", "").replace("{name}", "")
        }
        if (sender != null) {
            val p = platform()
            out = out.replace("{prefix}", p.prefix(sender))
                .replace("{suffix}", p.suffix(sender))
                .replace("{group}", p.group(sender))
                .replace("{plainsender}", sender.func_70005_c_())
                .replace("{world}", sender.field_70170_p.func_72912_H().func_76065_j())
        }
        for ((k, v) in extra) out = out.replace(k, v)
        // Translating last also converts codes in prefixes, suffixes and extra values.
        return Text.translateAmpersand(out)
    }
}

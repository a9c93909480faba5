package org.daltanix.dfchat.server

import net.minecraft.event.ClickEvent
import net.minecraft.event.HoverEvent
import net.minecraft.util.ChatComponentText
import net.minecraft.util.ChatStyle
import net.minecraft.util.EnumChatFormatting
import net.minecraft.util.IChatComponent
import net.minecraftforge.common.ForgeHooks

/**
 * Minecraft colour/format code (`§`-codes) and mention handling.
 */
object Text {

    const val SECTION = '§'
    private const val COLOR_CODES = "0123456789abcdef"
    private const val FORMAT_CODES = "klmno"
    private const val ALL_CODES = "${COLOR_CODES}${FORMAT_CODES}r"

    private val CODE_PATTERN = Regex("(?i)§[0-9a-fk-or]")

    /** `@Name` mention pattern: 2–16 chars of a valid nickname. */
    val MENTION = Regex("@([A-Za-z0-9_]{2,16})")

    /**
     * Translates `&x` codes to `§x` for any character in [allowed] (default: all codes).
     * An `&` not followed by an allowed code is left as-is.
     */
    fun translateAmpersand(text: String, allowed: String = ALL_CODES): String {
        if ('&' !in text) return text
        val out = StringBuilder(text.length)
        var i = 0
        while (i < text.length) {
            val c = text[i]
            // The index check keeps a trailing lone `&` from reading past the end; such an `&` is
            // copied unchanged.
            if (c == '&' && i + 1 < text.length && text[i + 1].lowercaseChar() in allowed) {
                // The code char is lowercased, so `&A` becomes `§a`.
                out.append(SECTION).append(text[i + 1].lowercaseChar())
                i += 2
            } else {
                out.append(c); i++
            }
        }
        return out.toString()
    }

    /** Strips all `§` codes. */
    fun stripCodes(text: String): String = CODE_PATTERN.replace(text, "")

    /**
     * Returns the trailing style of the message — the colour and format codes still active at the
     * end of [text].
     */
    fun trailingCodes(text: String): String {
        var color: Char? = null
        // A linked set keeps formats in first-seen order and drops repeats.
        var formats = linkedSetOf<Char>()
        var i = 0
        // The loop stops one short of the end because a code needs two chars; a dangling `§` at
        // the end is ignored.
        while (i < text.length - 1) {
            if (text[i] == SECTION) {
                val code = text[i + 1].lowercaseChar()
                when {
                    // A colour code resets any earlier formats, so `§l§c` ends as just `§c` while
                    // `§c§l` keeps both.
                    code in COLOR_CODES -> { color = code; formats = linkedSetOf() }
                    // `§r` clears both colour and formats, giving an empty result.
                    code == 'r' -> { color = null; formats = linkedSetOf() }
                    code in FORMAT_CODES -> formats.add(code)
                }
                i += 2
            } else i++
        }
        return buildString {
            color?.let { append(SECTION).append(it) }
            formats.forEach { append(SECTION).append(it) }
        }
    }

    /** Applies the §-codes of [codes] to a fresh [ChatStyle]. */
    fun styleOf(codes: String): ChatStyle {
        val style = ChatStyle()
        var i = 0
        while (i < codes.length - 1) {
            if (codes[i] == SECTION) {
                when (codes[i + 1].lowercaseChar()) {
                    'k' -> style.func_150237_e(true)
                    'l' -> style.func_150227_a(true)
                    'm' -> style.func_150225_c(true)
                    'n' -> style.func_150228_d(true)
                    'o' -> style.func_150217_b(true)
                    else -> formattingOf(codes[i + 1].lowercaseChar())?.let { style.func_150238_a(it) }
                }
                i += 2
            } else i++
        }
        return style
    }

    /** Maps an `0-9a-f` colour code char to its [EnumChatFormatting] (null for format codes). */
    fun formattingOf(code: Char): EnumChatFormatting? = EnumChatFormatting.values()
        .firstOrNull { it.func_96302_c() && it.toString()[1] == code }

    /** A plain legacy-string message component. */
    fun legacy(text: String): IChatComponent = ChatComponentText(text)

    /**
     * Renders a chat message body with rich components:
     *   - URLs are turned into clickable links via [ForgeHooks];
     *   - `@Name` mentions found in [mentions] are highlighted in the mapped colour, bold.
     * The style given by [carry] is applied to the root.
     */
    fun messageComponent(text: String, carry: String, mentions: Map<String, Char> = emptyMap()): IChatComponent {
        val root = ChatComponentText("")
        // The carried style goes on the empty root so the children inherit it unless they set
        // their own.
        root.func_150255_a(styleOf(carry))
        var last = 0
        for (m in MENTION.findAll(text)) {
            // Lookup keys are lowercased, so the [mentions] map must use lowercase names.
            val resolved = mentions[m.groupValues[1].lowercase()]
            if (resolved != null) {
                // Text between mentions still gets link detection; an empty gap adds no child.
                if (m.range.first > last) root.func_150257_a(ForgeHooks.newChatWithLinks(text.substring(last, m.range.first)))
                root.func_150257_a(ChatComponentText(m.value).apply {
                    // An unmapped code char in [resolved] yields a null colour, leaving the
                    // mention only bold.
                    func_150256_b().func_150238_a(formattingOf(resolved)).func_150227_a(true)
                })
                // Unresolved mentions are not skipped, so they stay inside the next plain segment.
                last = m.range.last + 1
            }
        }
        // With no resolved mentions the whole text becomes one linked child.
        if (last < text.length) root.func_150257_a(ForgeHooks.newChatWithLinks(text.substring(last)))
        return root
    }

    /**
     * A clickable player name that fills `/msg <plainName> ` into the chat input without sending it.
     * [carry] is prepended to [displayName]; the hover shows the click-to-PM hint.
     */
    fun playerComponent(displayName: String, plainName: String, carry: String): IChatComponent {
        // [carry] goes into the text itself rather than the style, so the name shows in the
        // carried colour.
        val component = ChatComponentText(carry + displayName)
        component.func_150256_b()
            .func_150241_a(ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg $plainName "))
            .func_150209_a(HoverEvent(HoverEvent.Action.SHOW_TEXT, ChatComponentText(Messages.clickToPm(plainName))))
        return component
    }

    /** A plain colour/format-coded system line. */
    fun system(text: String): IChatComponent = ChatComponentText(text)
}

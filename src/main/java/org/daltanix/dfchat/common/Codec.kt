package org.daltanix.dfchat.common

import java.nio.charset.StandardCharsets
import net.minecraft.network.PacketBuffer

/**
 * Shared bounded String codec used by the DFChat packets.
 *
 * Wire format: a VarInt byte-length prefix (PacketBuffer.func_150787_b)
 * followed by the raw UTF-8 bytes.
 *
 * On read, the decoded string is bounded both in bytes ([MAX_STRING_BYTES])
 * and in chars (the caller's maxChars).
 *
 * Reused for channel ids (bounded to [MAX_ID_CHARS]) and chat titles (bounded
 * to [MAX_TITLE_CHARS]).
 */
public object Codec {

    /** Channel ids are short identifiers; anything past this is cut off. */
    public const val MAX_ID_CHARS: Int = 64

    /** Chat titles are cut off past this many chars on read. */
    public const val MAX_TITLE_CHARS: Int = 64

    /** Upper bound on the number of bytes decoded for a single string. */
    public const val MAX_STRING_BYTES: Int = 32766

    /** VarInt-prefixed UTF-8 encode. */
    public fun writeString(buf: PacketBuffer, value: String) {
        val bytes: ByteArray = value.toByteArray(StandardCharsets.UTF_8)
        // The length prefix counts bytes, not chars, matching what readString expects.
        buf.func_150787_b(bytes.size)
        buf.writeBytes(bytes)
    }

    /**
     * Bounded decode. A negative declared length is treated as zero, and a
     * frame that over-declares is limited to the bytes that actually arrived.
     * Declared bytes beyond the decoded part are skipped so the buffer's read
     * index lands after the payload.
     */
    public fun readString(buf: PacketBuffer, maxChars: Int): String {
        val declaredLen: Int = buf.func_150792_a()
        // Never try to read more bytes than are actually present.
        val available: Int = minOf(maxOf(declaredLen, 0), buf.readableBytes())
        // A char can never be more than 4 UTF-8 bytes, so there is no point
        // copying bytes that would be truncated away below.
        val wanted: Int = minOf(available, minOf(maxChars * 4, MAX_STRING_BYTES))

        val bytes = ByteArray(wanted)
        buf.readBytes(bytes)
        // Consume any declared-but-unread bytes so the stream stays aligned for
        // the next packet field.
        val overshoot: Int = available - wanted
        // Overshoot is never negative because wanted is at most available.
        if (overshoot > 0) buf.skipBytes(overshoot)

        // Cutting at a byte bound can split a multi-byte sequence; the JDK decoder replaces the
        // partial tail with U+FFFD rather than throwing.
        val decoded: String = String(bytes, StandardCharsets.UTF_8)
        // Enforce the cap on the already-bounded string (chars, not bytes).
        return if (decoded.length > maxChars) decoded.substring(0, maxChars) else decoded
    }
}

package org.daltanix.dfchat.common

import net.minecraft.network.PacketBuffer

/**
 * One server-defined line action shown as a small icon button on the chat
 * overlay. A line carries at most [MAX_PER_LINE] of these, each a data-driven
 * `(id, icon, group, hover)` tuple.
 */
public data class LineAction(
    /** Action id. */
    val id: String,
    /** Icon kind the client draws for this action. */
    val icon: LineIcon,
    /** Group the action belongs to. */
    val group: String,
    /** Tooltip text. */
    val hover: String,
) {
    /** Encode this action: id, icon ordinal as a byte, group, hover. */
    public fun write(buf: PacketBuffer) {
        Codec.writeString(buf, id)                // read back capped at MAX_ID_CHARS
        // Only the low 8 bits are written; readers decode it unsigned, so ordinals up to 255
        // round-trip.
        buf.writeByte(icon.ordinal)
        Codec.writeString(buf, group)             // read back capped at Codec.MAX_TITLE_CHARS
        Codec.writeString(buf, hover)             // read back capped at MAX_HOVER_CHARS
    }

    public companion object {

        /** Maximum number of actions per line. */
        public const val MAX_PER_LINE: Int = 4

        /** Bounded id length. */
        public const val MAX_ID_CHARS: Int = 40

        /** Bounded tooltip length. */
        public const val MAX_HOVER_CHARS: Int = 256

        /** Decode one action; an unknown icon ordinal falls back to THUMB_UP. */
        public fun read(buf: PacketBuffer): LineAction = LineAction(
            id = Codec.readString(buf, MAX_ID_CHARS),
            icon = LineIcon.values().let {
                // Unsigned read, so a byte never yields a negative ordinal.
                val ord = buf.readUnsignedByte().toInt()
                if (ord in it.indices) it[ord] else LineIcon.THUMB_UP
            },
            group = Codec.readString(buf, Codec.MAX_TITLE_CHARS),
            hover = Codec.readString(buf, MAX_HOVER_CHARS),
        )

        /**
         * Encode a line's action list (VarInt count + fields). Only the first
         * [MAX_PER_LINE] actions are written.
         */
        public fun writeList(buf: PacketBuffer, actions: List<LineAction>) {
            val safe = actions.take(MAX_PER_LINE)
            buf.func_150787_b(safe.size)
            safe.forEach { it.write(buf) }
        }

        /** The inverse of [writeList]. */
        public fun readList(buf: PacketBuffer): List<LineAction> {
            val count = buf.func_150792_a()
            // Zero and negative counts both read as an empty list without touching further bytes.
            if (count <= 0) return emptyList()
            val out = ArrayList<LineAction>()
            // Consume up to `count` frames (at most 64) while bytes remain so
            // the reader stays aligned, but keep only the first MAX_PER_LINE.
            repeat(minOf(count, 64)) { i ->
                if (buf.readableBytes() <= 0) return@repeat
                val action = read(buf)
                // Frames past MAX_PER_LINE are still decoded so their bytes are consumed before
                // the next field.
                if (i < MAX_PER_LINE) out.add(action)
            }
            return out
        }
    }
}

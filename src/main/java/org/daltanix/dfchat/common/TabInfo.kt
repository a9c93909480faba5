package org.daltanix.dfchat.common

import net.minecraft.network.PacketBuffer

/** Data for the client to build a tab button and tell read-only tabs from typable ones. */
data class TabInfo(
    val id: String,
    val title: String,          // display name (Latin fallback)
    val color: Char,            // legacy color code, used as the button tint
    val order: Int,             // tab row ordering
    val kind: TabKind,
    val readOnly: Boolean,
    val hint: String,           // tooltip / input hint (Latin fallback)
    val closable: Boolean = false,
    val icon: String = "",      // a one-glyph symbol
    val titleRu: String = "",   // Russian title/hint (empty = fall back to the Latin field)
    val hintRu: String = ""
) {
    /** The title in the player's language, falling back to the Latin one if no translation is set. */
    fun localizedTitle(russian: Boolean) = if (russian && titleRu.isNotEmpty()) titleRu else title
    /**
     * An empty Russian hint falls back to hint even when russian is true.
     */
    fun localizedHint(russian: Boolean) = if (russian && hintRu.isNotEmpty()) hintRu else hint

    /**
     * Field order here must match read exactly, since nothing on the wire tags the fields; adding
     * a field means changing both sides.
     */
    fun write(buf: PacketBuffer) {
        Codec.writeString(buf, id)
        Codec.writeString(buf, title)
        buf.writeChar(color.code)
        buf.writeInt(order)
        // The ordinal goes on the wire, so reordering or inserting TabKind constants changes what
        // older clients decode; read maps an unknown value to SYSTEM.
        buf.writeByte(kind.ordinal)
        buf.writeBoolean(readOnly)
        Codec.writeString(buf, hint)
        buf.writeBoolean(closable)
        Codec.writeString(buf, icon)
        Codec.writeString(buf, titleRu)
        Codec.writeString(buf, hintRu)
    }

    companion object {
        /**
         * Read caps strings at 64 characters, 256 for the two hints, so longer values written by
         * write will not fit on the reading side.
         */
        fun read(buf: PacketBuffer) = TabInfo(
            id = Codec.readString(buf, Codec.MAX_ID_CHARS),
            title = Codec.readString(buf, Codec.MAX_TITLE_CHARS),
            color = buf.readChar(),
            order = buf.readInt(),
            kind = TabKind.values().getOrElse(buf.readUnsignedByte().toInt()) { TabKind.SYSTEM },
            readOnly = buf.readBoolean(),
            hint = Codec.readString(buf, 256),
            closable = buf.readBoolean(),
            icon = Codec.readString(buf, 64),
            titleRu = Codec.readString(buf, Codec.MAX_TITLE_CHARS),
            hintRu = Codec.readString(buf, 256)
        )
    }
}

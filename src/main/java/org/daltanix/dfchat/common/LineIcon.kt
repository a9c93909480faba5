package org.daltanix.dfchat.common

/**
 * Icon kinds for line actions; the client draws a pixel-art glyph for each.
 */
public enum class LineIcon {
    /** Thumb-up. */
    THUMB_UP,

    /** Thumb-down. */
    THUMB_DOWN,
}

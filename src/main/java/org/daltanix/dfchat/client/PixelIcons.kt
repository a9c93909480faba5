package org.daltanix.dfchat.client

import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly
import net.minecraft.client.gui.Gui
import org.daltanix.dfchat.common.LineIcon

/**
 * Pixel-art line-action glyphs drawn straight onto the overlay.
 *
 * Each glyph is an 8x8 bitmap ('#' = pixel) rasterized with solid 1px-high
 * fills (Gui.drawRect), so no font or texture is involved. Colors are chosen
 * by the caller.
 */
@SideOnly(Side.CLIENT)
internal object PixelIcons {

    /**
     * Every bitmap here is SIZE rows of SIZE chars; draw itself accepts any shape, so callers
     * laying out icons rely on this.
     */
    const val SIZE: Int = 8

    private val THUMB_UP = arrayOf(
        "...#....",
        "..##....",
        "..##....",
        "########",
        "#.######",
        "#.######",
        "#.#####.",
        "#.####..",
    )

    /** The thumb-up glyph flipped vertically. */
    private val THUMB_DOWN: Array<String>
        = THUMB_UP.reversedArray()

    /** Reply glyph: an arrowhead at the top-left with a curved shaft down the right side. */
    val REPLY = arrayOf(
        "..#.....",
        ".##.....",
        "#######.",
        ".##....#",
        "..#....#",
        ".......#",
        "......#.",
        "....##..",
    )

    /** [LineIcon] -> 8x8 glyph. */
    fun of(icon: LineIcon): Array<String>
        = when (icon) {
            // Exhaustive when over LineIcon, so adding an enum constant fails to compile until a
            // glyph is mapped here.
            LineIcon.THUMB_UP -> THUMB_UP
            LineIcon.THUMB_DOWN -> THUMB_DOWN
        }

    /** Rasterize [bitmap] at (x, y) with 1px-per-cell solid fills of [color]. */
    fun draw(bitmap: Array<String>, x: Int, y: Int, color: Int) {
        for (row in bitmap.indices) {
            val rowStr = bitmap[row]
            var c = 0
            while (c < rowStr.length) {
                if (rowStr[c] == '#') {
                    val start = c
                    // Run-length merge: a row like "########" becomes one 8px fill instead of
                    // eight 1px fills.
                    while (c < rowStr.length && rowStr[c] == '#') c++
                    Gui.func_73734_a(x + start, y + row, x + c, y + row + 1, color)
                } else {
                    // Any char other than '#' is a transparent cell and only advances the column.
                    c++
                }
            }
        }
    }
}

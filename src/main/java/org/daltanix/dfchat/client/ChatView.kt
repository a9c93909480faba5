/*
 * Draws chat lines like the vanilla chat box, but with quote lines shown smaller and indented,
 * action icons after decorated lines, and a reply icon plus scrollbar while chat is open. Each
 * render pass clears and refills the row and icon hit lists. iconAt and func_146236_a then read
 * those lists, so hit-testing reflects the most recent frame and needs a render before it. All
 * coordinates are in chat space, with y counted upward from the chat baseline as negative values.
 */
package org.daltanix.dfchat.client

import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.ChatLine
import net.minecraft.client.gui.Gui
import net.minecraft.client.gui.GuiNewChat
import net.minecraft.client.gui.ScaledResolution
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.util.ChatComponentText
import net.minecraft.util.EnumChatFormatting
import net.minecraft.util.IChatComponent
import net.minecraft.util.MathHelper
import org.daltanix.dfchat.common.LineAction
import org.daltanix.dfchat.common.LineIcon
import org.lwjgl.input.Mouse
import org.lwjgl.opengl.GL11

/**
 * Vanilla's GuiNewChat with the reply chrome layered on:
 * - quote lines render smaller, indented, grey;
 * - action icons drawn after decorated lines;
 * - a reply icon on hover over a message that carries a message id.
 */
@SideOnly(Side.CLIENT)
class ChatView(private val mc: Minecraft) : GuiNewChat(mc) {

    /**
     * Vertical span of one drawn line in chat space, where top is more negative than bottom.
     */
    private class Row(val line: ChatLine, val top: Int, val bottom: Int, val quote: Boolean)

    /**
     * A null action marks the reply icon rather than a line action.
     */
    class IconHit(val lineId: Int, val action: LineAction?)

    private class IconBox(val x0: Int, val y0: Int, val x1: Int, val y1: Int, val hit: IconHit)

    private val rows = ArrayList<Row>()
    private val icons = ArrayList<IconBox>()

    @Suppress("UNCHECKED_CAST")
    private val drawnLines: List<ChatLine> get() = field_146253_i as List<ChatLine>

    /**
     * While open, the height is configured lines times 9 pixels, so openLines 10 gives 90.
     */
    override fun func_146246_g(): Int =
        if (func_146241_e()) ClientChat.config.openLines * 9 else super.func_146246_g()

    override fun func_146230_a(updateCounter: Int) {
        rows.clear()
        icons.clear()
        val messages = drawnLines
        /**
         * This returns after the lists are cleared, so hidden or empty chat leaves no stale hit
         * boxes.
         */
        if (mc.field_71474_y.field_74343_n == EntityPlayer.EnumChatVisibility.HIDDEN || messages.isEmpty()) return

        val open = func_146241_e()
        val font = mc.field_71466_p
        /**
         * Maps the opacity setting from 0..1 onto 0.1..1.0, so chat never fully vanishes from this
         * factor alone.
         */
        val alphaMul = mc.field_71474_y.field_74357_r * 0.9f + 0.1f
        val chatScale = func_146244_h()
        val lineWidth = MathHelper.func_76123_f(func_146228_f() / chatScale)
        /**
         * The row budget is in pixels: 9 per normal line and QUOTE_HEIGHT per quote line.
         */
        val maxRows = func_146232_i() * 9
        val mouse = if (open) toChatSpace(Mouse.getX(), Mouse.getY()) else null

        GL11.glPushMatrix()
        GL11.glTranslatef(2.0f, 20.0f, 0.0f)
        GL11.glScalef(chatScale, chatScale, 1.0f)

        var drawnRows = 0
        var shown = 0
        val groupsDrawn = HashSet<Int>()
        /**
         * Starts at the scroll offset, and each later index is drawn one slot higher.
         */
        for (i in field_146250_j until messages.size) {
            val cl = messages[i]
            val isQuote = ClientChat.isQuote(cl.func_74539_c())
            val lineRows = if (isQuote) QUOTE_HEIGHT else 9
            // Stops at the first line that would overflow, even if a shorter quote line after it
            // would fit.
            if (drawnRows + lineRows > maxRows) break
            val age = updateCounter - cl.func_74540_b()
            // Expired lines are skipped without using space, so younger lines move down to fill
            // the gap.
            if (age >= 200 && !open) continue
            shown++
            val a = if (open) 255 else fadeAlpha(age)
            val alpha = (a * alphaMul).toInt()
            val drawY = -drawnRows - lineRows
            rows.add(Row(cl, drawY, -drawnRows, isQuote))
            // Nearly transparent lines are not painted, but their row is still recorded and still
            // uses height.
            if (alpha > 3) {
                Gui.func_73734_a(0, drawY, lineWidth + 4, -drawnRows, (alpha / 2) shl 24)
                GL11.glEnable(GL11.GL_BLEND)
                val text = cl.func_151461_a().func_150254_d()
                if (isQuote) {
                    Gui.func_73734_a(4, drawY + 1, 5, -drawnRows, 0x909090 or (alpha shl 24))
                    GL11.glEnable(GL11.GL_BLEND)
                    GL11.glPushMatrix()
                    GL11.glTranslatef(QUOTE_INDENT.toFloat(), drawY + 1f, 0f)
                    GL11.glScalef(QUOTE_SCALE, QUOTE_SCALE, 1f)
                    font.func_78276_b(text, 0, 0, 0xAAAAAA or (alpha shl 24))
                    GL11.glPopMatrix()
                } else {
                    font.func_78261_a(text, 0, -drawnRows - 8, 0xFFFFFF or (alpha shl 24))
                    val id = cl.func_74539_c()
                    // Rows that share a line id get their action icons only once, after the first
                    // row reached, which is the lowest.
                    if (groupsDrawn.add(id)) {
                        drawActions(id, font.func_78256_a(text) + 3, -drawnRows - 8, alpha, mouse)
                    }
                }
                GL11.glDisable(GL11.GL_ALPHA_TEST)
            }
            drawnRows += lineRows
        }
        if (mouse != null) {
            drawReplyIcon(lineWidth, mouse)
            drawScrollbar(messages.size, shown)
        }
        GL11.glPopMatrix()
    }

    /** Full alpha until the last 20 ticks of the 200-tick lifetime, then a quadratic fade. */
    private fun fadeAlpha(age: Int): Int {
        // Age 180 or less gives full 255; age 190 gives frac 0.05, d 0.5 and alpha 63; age 200
        // gives 0.
        val frac = 1.0 - age / 200.0
        val d = (frac * 10.0).coerceIn(0.0, 1.0)
        return (255.0 * d * d).toInt()
    }

    /**
     * The hover box reaches one pixel past the icon on the top and left, from x-1 through x+SIZE.
     */
    private fun over(mouse: Pair<Int, Int>?, x: Int, y: Int): Boolean =
        mouse != null && mouse.first in (x - 1)..(x + PixelIcons.SIZE) && mouse.second in (y - 1)..(y + PixelIcons.SIZE)

    private fun drawActions(lineId: Int, startX: Int, y: Int, alpha: Int, mouse: Pair<Int, Int>?) {
        val decor = ClientChat.decor(lineId) ?: return
        var x = startX
        for (action in decor.actions) {
            // A chosen action is green for thumbs-up and red otherwise, hover makes it white, and
            // any other icon is grey.
            val rgb = when {
                ClientChat.isChosen(action) ->
                    if (action.icon == LineIcon.THUMB_UP) 0x55FF55 else 0xFF5555
                over(mouse, x, y) -> 0xFFFFFF
                else -> 0x8A8A8A
            }
            PixelIcons.draw(PixelIcons.of(action.icon), x, y, rgb or (alpha shl 24))
            icons.add(IconBox(x, y, x + PixelIcons.SIZE, y + PixelIcons.SIZE, IconHit(lineId, action)))
            // Icons sit 11 pixels apart.
            x += 11
        }
    }

    private fun drawReplyIcon(lineWidth: Int, mouse: Pair<Int, Int>) {
        val hovered = rows.firstOrNull { !it.quote && mouse.second >= it.top && mouse.second < it.bottom }
            ?: return
        val id = hovered.line.func_74539_c()
        // Only lines whose decor has a nonzero messageId get a reply icon.
        if ((ClientChat.decor(id)?.messageId ?: 0L) == 0L) return
        // Anchor to the bottom row of that message's bubble.
        val x = lineWidth - PixelIcons.SIZE - 1
        // Rows are recorded bottom-up, so the first row with this id is the message's lowest row.
        val y = rows.first { it.line.func_74539_c() == id }.bottom - PixelIcons.SIZE
        PixelIcons.draw(PixelIcons.REPLY, x, y, if (over(mouse, x, y)) 0xFFFFFFFF.toInt() else 0xFFAAAAAA.toInt())
        icons.add(IconBox(x, y, x + PixelIcons.SIZE, y + PixelIcons.SIZE, IconHit(id, null)))
    }

    private fun drawScrollbar(totalLines: Int, shown: Int) {
        val lineHeight = mc.field_71466_p.field_78288_b
        // Heights count one spacing pixel per line; with lineHeight 9, 100 lines and 20 shown,
        // total is 1000, visible is 200 and thumbH is 40.
        val total = totalLines * lineHeight + totalLines
        val visible = shown * lineHeight + shown
        // Also prevents dividing by a zero total.
        if (total == visible || totalLines == 0) return
        val thumbH = visible * visible / total
        val thumbY = field_146250_j * visible / total
        val alpha = if (thumbY > 0) 0xAA else 0x60
        val rgb = if (field_146251_k) 0xCC3333 else 0x3333AA
        // This shift stays within the matrix pushed by the render pass and is popped there.
        GL11.glTranslatef(-3f, 0f, 0f)
        Gui.func_73734_a(0, -thumbY, 2, -thumbY - thumbH, rgb + (alpha shl 24))
        Gui.func_73734_a(2, -thumbY, 1, -thumbY - thumbH, (0xCCCCCC or (alpha shl 24)))
    }

    /** Mouse position converted into the scaled space this drawing uses. */
    private fun toChatSpace(mouseX: Int, mouseY: Int): Pair<Int, Int> {
        val sr = ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d)
        val factor = sr.func_78325_e()
        val chatScale = func_146244_h()
        // Integer division by the GUI scale factor truncates before the chat scale is divided out.
        val x = MathHelper.func_76141_d((mouseX / factor - 2) / chatScale)
        // The raw mouse y counts up from the window bottom, so it is subtracted to reach
        // upward-negative chat space.
        val y = MathHelper.func_76141_d((27 - mouseY / factor - ClientChat.openChatShift) / chatScale)
        return x to y
    }

    /**
     * Returns null when chat is closed; otherwise it tests against icons from the last render.
     */
    fun iconAt(mouseX: Int, mouseY: Int): IconHit? {
        if (!func_146241_e()) return null
        val mouse = toChatSpace(mouseX, mouseY)
        // When boxes overlap, the icon drawn first wins.
        return icons.firstOrNull {
            mouse.first in (it.x0 - 1)..it.x1 && mouse.second in (it.y0 - 1)..it.y1
        }?.hit
    }

    /**
     * Component under the mouse mapped onto the reverse-drawn row list,
     * skipping quote rows (their indent/scale breaks hit-testing).
     */
    override fun func_146236_a(mouseX: Int, mouseY: Int): IChatComponent? {
        if (!func_146241_e()) return null
        val (mx, my) = toChatSpace(mouseX, mouseY)
        val x = mx - 1
        // Clicks left of the text margin or beyond the scaled line width hit nothing.
        if (x < 0 || x > MathHelper.func_76141_d(func_146228_f() / func_146244_h())) return null
        val row = rows.firstOrNull { my >= it.top && my < it.bottom } ?: return null
        if (row.quote) return null
        val font = mc.field_71466_p
        var width = 0
        // Widths of text parts are summed in order, and the first part whose running width passes
        // x is returned.
        for (part in row.line.func_151461_a()) {
            if (part is ChatComponentText) {
                val t = part.func_150265_g()
                // Formatting codes are stripped before measuring when that option flag is off.
                width += font.func_78256_a(if (mc.field_71474_y.field_74344_o) t else EnumChatFormatting.func_110646_a(t))
                if (width > x) return part
            }
        }
        return null
    }

    companion object {
        /**
         * Quote rows are 7 pixels tall compared with 9 for normal rows.
         */
        const val QUOTE_HEIGHT = 7
        const val QUOTE_SCALE = 0.75f
        const val QUOTE_INDENT = 8
    }
}

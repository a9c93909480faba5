package org.daltanix.dfchat.example

import cpw.mods.fml.client.IModGuiFactory
import cpw.mods.fml.common.Mod
import java.io.File
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiChat
import net.minecraft.client.gui.GuiScreen
import net.minecraft.client.gui.ScaledResolution
import org.daltanix.dfchat.DfChat
import org.lwjgl.input.Keyboard
import org.lwjgl.input.Mouse

/**
 * The player's hands on the client: `gui …` and `screenshot FILE` lines (args: the line's words).
 * Keys are Keyboard's KEY_ names without the prefix (RETURN, TAB, ESCAPE, UP, DOWN, BACK …).
 */
fun clientAction(game: Game, mc: Minecraft, args: List<String>) {
    // The words after the action name, joined by single spaces: for `gui type hello world` this is
    // "hello world".
    val rest = args.drop(2).joinToString(" ")
    if (args[0] == "screenshot") {
        // A relative file name is taken from the game folder, not from the process's working
        // directory.
        val file = File(args[1]).let { if (it.isAbsolute) it else File(game.dir, args[1]) }
        mc.screenshot(file)
        return
    }
    val screen: GuiScreen? = mc.field_71462_r
    when (args[1]) {
        // T opens an empty chat, / opens it with "/"; the game's GuiOpenEvent lets a mod swap the screen.
        "open" -> mc.func_147108_a(if (args.size > 2) GuiChat(rest) else GuiChat())
        "type" -> rest.forEach { screen?.func_73869_a(it, 0) }
        "key" -> {
            val name = args[2].uppercase()
            // The KEY_ constant is read by reflection, so a name Keyboard lacks throws
            // NoSuchFieldException.
            val code = Keyboard::class.java.getField("KEY_$name").getInt(null)
            val char = when (name) { "RETURN" -> '\r'; "TAB" -> '\t'; "BACK" -> '\b'; "ESCAPE" -> '\u001b'; else -> '\u0000' }
            screen?.func_73869_a(char, code)
        }
        "click" -> {
            val x = args[2].toInt()
            val y = args[3].toInt()
            val button = args.getOrNull(4)?.toInt() ?: 0
            // Window pixels, origin bottom-left, as the game's mouse reports them; the game draws
            // frames while the pointer moves there, so hover and hit boxes follow it.
            val f = ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78325_e()
            // For example, at scale 2 the GUI is 427x240 and the window 854x480, so GUI y 195
            // becomes 480 - 390 - 1 = 89.
            Mouse.setPosition(x * f, mc.field_71440_d - y * f - 1)
            mc.render()
            screen?.func_73864_a(x, y, button)
        }
        "scroll" -> {
            // The wheel delta is set with button -1, meaning no button, and is read by the
            // screen's input handler.
            Mouse.setEvent(-1, false, args[2].toInt())
            screen?.func_146274_d()
            // Reset to 0 so later reads of the mouse event see no scroll.
            Mouse.setEvent(-1, false, 0)
        }
        "close" -> mc.func_147108_a(null)
        // The Mods menu's Config button: the mod's guiFactory names the screen class.
        "config" -> {
            val factory = Class.forName(DfChat::class.java.getAnnotation(Mod::class.java).guiFactory)
                .getDeclaredConstructor().newInstance() as IModGuiFactory
            factory.initialize(mc)
            // The config screen class needs a constructor taking its parent screen; the current
            // screen, possibly null, is passed.
            mc.func_147108_a(factory.mainConfigGuiClass().getConstructor(GuiScreen::class.java).newInstance(screen))
        }
        else -> throw IllegalArgumentException("unknown action: ${args.joinToString(" ")}")
    }
}

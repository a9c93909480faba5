// Stand-in for Forge (Minecraft 1.7.10): not the game.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.*;
import net.minecraft.client.gui.GuiScreen;

@Cancelable
public class GuiOpenEvent extends Event {
  public GuiScreen gui;

  public GuiOpenEvent(GuiScreen gui) { this.gui = gui; }
}

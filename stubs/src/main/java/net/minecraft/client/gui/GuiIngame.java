// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.gui;

public class GuiIngame extends Gui {
  public GuiNewChat field_73840_e;
  public int field_73837_f;

  public GuiIngame(net.minecraft.client.Minecraft mc) { field_73840_e = new GuiNewChat(mc); }
  public GuiNewChat func_146158_b() { return field_73840_e; }
  public int func_73834_c() { return field_73837_f; }
}

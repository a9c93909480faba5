// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.gui;

public class ScaledResolution {
  private final int factor, width, height;

  /**
   * Ignores mc's GUI scale setting, unlike Minecraft.
   */
  public ScaledResolution(net.minecraft.client.Minecraft mc, int w, int h) {
    factor = Math.max(1, Math.min(w / 320, h / 240));
    width = w / factor;
    height = h / factor;
  }

  public int func_78326_a() { return width; }
  public int func_78328_b() { return height; }
  public int func_78325_e() { return factor; }
}

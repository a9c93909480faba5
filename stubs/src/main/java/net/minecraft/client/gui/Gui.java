// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.gui;

import org.lwjgl.opengl.GL11;

public class Gui {
  public static void func_73734_a(int left, int top, int right, int bottom, int color) { GL11.paint(left, top, right, bottom, color, null); }
  /**
   * Draws nothing, unlike the game.
   */
  public static void func_146110_a(int x, int y, float u, float v, int w, int h, float texW, float texH) {}
}

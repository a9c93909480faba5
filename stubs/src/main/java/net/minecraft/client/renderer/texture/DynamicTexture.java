// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
  /**
   * Keeps no pixels, unlike the game.
   */
  public DynamicTexture(java.awt.image.BufferedImage image) {}
}

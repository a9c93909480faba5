// Stand-in for the game: not the game.
package net.minecraft.util;

public class MathHelper {
  public static int func_76141_d(float f) { return (int) Math.floor(f); }
  public static int func_76123_f(float f) { return (int) Math.ceil(f); }
}

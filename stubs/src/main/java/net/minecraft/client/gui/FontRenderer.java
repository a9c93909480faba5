// Stand-in for Minecraft 1.7.10: not the game. Fixed width: a glyph 6 px, a § code none.
package net.minecraft.client.gui;

import java.util.*;
import org.lwjgl.opengl.GL11;

public class FontRenderer {
  private static final int[] RGB = {0, 0xAA, 0xAA00, 0xAAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
      0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
  public int field_78288_b = 9;

  static List<String> units(String s) {
    List<String> out = new ArrayList<>();
    for (int i = 0, n; i < s.length(); i += n) out.add(s.substring(i, i + (n = s.charAt(i) == '\u00a7' && i + 1 < s.length() ? 2 : 1)));
    return out;
  }

  /**
   * Style codes k to o change nothing drawn here, unlike the game's bold, italic and similar
   * styles.
   */
  private static int code(String u) { return u.length() < 2 ? -2 : "0123456789abcdefr".indexOf(Character.toLowerCase(u.charAt(1))); }

  /** The codes in force at the end of s. */
  static String formats(String s) {
    String f = "";
    for (String u : units(s)) f = code(u) == -2 ? f : code(u) == 16 ? "" : code(u) >= 0 ? u : f + u;
    return f;
  }

  public int func_78256_a(String s) { return s == null ? 0 : s.replaceAll("\u00a7.", "").length() * 6; }
  public String func_78269_a(String s, int width) { return func_78262_a(s, width, false); }

  public String func_78262_a(String s, int width, boolean reverse) {
    List<String> us = units(s);
    if (reverse) Collections.reverse(us);
    String b = "";
    for (String u : us) if ((width -= code(u) == -2 ? 6 : 0) >= 0) b = reverse ? u + b : b + u;
    return b;
  }

  public int func_78261_a(String s, int x, int y, int color) { return Math.max(paint(s, x + 1, y + 1, color, 2), paint(s, x, y, color, 0)); }
  public int func_78276_b(String s, int x, int y, int color) { return paint(s, x, y, color, 0); }

  private int paint(String s, int x, int y, int color, int shift) {
    color |= (color & 0xFC000000) == 0 ? 0xFF000000 : 0;
    int rgb = color;
    for (String u : units(s)) {
      int c = code(u);
      rgb = c == -2 ? rgb : c == 16 ? color : c >= 0 ? RGB[c] : rgb;
      if (c == -2 && !u.equals(" ")) GL11.paint(x, y, 0, 0, color & 0xFF000000 | (rgb & (shift > 0 ? 0xFCFCFC : -1)) >> shift, u);
      x += c == -2 ? 6 : 0;
    }
    return x;
  }
}

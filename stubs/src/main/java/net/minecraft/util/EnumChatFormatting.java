// Stand-in for the game: not the game.
package net.minecraft.util;

import java.util.Locale;

public enum EnumChatFormatting {
  BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
  GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
  WHITE('f'), OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

  public final char field_96329_z;

  EnumChatFormatting(char code) { field_96329_z = code; }
  public boolean func_96302_c() { return ordinal() <= WHITE.ordinal(); }
  public String func_96297_d() { return name().toLowerCase(Locale.ROOT); }
  public String toString() { return "§" + field_96329_z; }
  public static String func_110646_a(String s) { return s == null ? null : s.replaceAll("(?i)§[0-9a-fk-or]", ""); }

  public static EnumChatFormatting func_96300_b(String name) {
    for (EnumChatFormatting f : values()) if (f.func_96297_d().equalsIgnoreCase(name)) return f;
    return null;
  }
}

// Stand-in for the game: not the game.
package net.minecraft.util;

public class ResourceLocation {
  private final String domain, path;

  public ResourceLocation(String s) {
    // The domain is kept as given; Minecraft lowercases it.
    domain = s.contains(":") ? s.substring(0, s.indexOf(':')) : "minecraft";
    path = s.substring(s.indexOf(':') + 1);
  }

  public String func_110623_a() { return path; }
  public String toString() { return domain + ":" + path; }
  public boolean equals(Object o) { return o instanceof ResourceLocation && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
}

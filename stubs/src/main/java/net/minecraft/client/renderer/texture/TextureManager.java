// Stand-in for Minecraft 1.7.10: not the game. Records the textures loaded.
package net.minecraft.client.renderer.texture;

import java.util.*;
import net.minecraft.util.ResourceLocation;

public class TextureManager {
  /** Stand-in only: the paths of the textures loaded, in order. */
  public final List<String> loaded = new ArrayList<>();

  public ResourceLocation func_110578_a(String name, DynamicTexture texture) {
    // Shares one counter across names; the game keeps one per name.
    loaded.add("dynamic/" + name + "_" + (loaded.size() + 1));
    return new ResourceLocation(loaded.get(loaded.size() - 1));
  }

  public void func_110577_a(ResourceLocation loc) {}
  public void func_147645_c(ResourceLocation loc) {}
}

// Stand-in for the game: not the game.
package net.minecraft.world;

import net.minecraft.world.storage.WorldInfo;

public class World {
  public final WorldProvider field_73011_w;
  private final WorldInfo info;

  public World(String name, int dimension) { info = new WorldInfo(name); field_73011_w = new WorldProvider(dimension); }
  public WorldInfo func_72912_H() { return info; }
}

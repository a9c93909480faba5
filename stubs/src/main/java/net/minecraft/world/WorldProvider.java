// Stand-in for the game: not the game.
package net.minecraft.world;

public class WorldProvider {
  public final int field_76574_g;

  public WorldProvider(int dimension) { field_76574_g = dimension; }
}

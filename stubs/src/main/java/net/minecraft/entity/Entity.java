// Stand-in for the game: not the game.
package net.minecraft.entity;

import java.util.UUID;
import net.minecraft.world.World;

public abstract class Entity {
  public int field_71093_bK;
  public World field_70170_p;
  public double field_70165_t, field_70163_u, field_70161_v;

  public abstract UUID func_110124_au();

  public double func_70068_e(Entity e) {
    double x = field_70165_t - e.field_70165_t, y = field_70163_u - e.field_70163_u, z = field_70161_v - e.field_70161_v;
    return x * x + y * y + z * z;
  }
}

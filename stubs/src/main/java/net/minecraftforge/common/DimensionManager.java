// Stand-in for Forge: not the game.
package net.minecraftforge.common;

import java.io.File;
import net.minecraft.server.MinecraftServer;

public class DimensionManager {
  public static File getCurrentSaveRootDirectory() { return MinecraftServer.func_71276_C() == null ? null : MinecraftServer.func_71276_C().worldDir; }
}

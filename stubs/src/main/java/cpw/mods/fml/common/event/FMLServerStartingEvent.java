// Stand-in for FML: not the game.
package cpw.mods.fml.common.event;

import net.minecraft.server.MinecraftServer;

/**
 * Lacks FML's registerServerCommand method.
 */
public class FMLServerStartingEvent {
  private final MinecraftServer server;

  public FMLServerStartingEvent(MinecraftServer server) { this.server = server; }
  public MinecraftServer getServer() { return server; }
}

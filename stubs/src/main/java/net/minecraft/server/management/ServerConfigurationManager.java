// Stand-in for the game: not the game.
package net.minecraft.server.management;

import com.mojang.authlib.GameProfile;
import java.util.*;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;

public class ServerConfigurationManager {
  public final List field_72404_b = new ArrayList();
  private final MinecraftServer server;
  private final Set<String> ops = new HashSet<>();

  public ServerConfigurationManager(MinecraftServer server) { this.server = server; }
  public void addOp(String name) { ops.add(name.toLowerCase(Locale.ROOT)); } // stand-in only
  /**
   * Only the op names are checked here; Minecraft also admits the singleplayer owner when cheats
   * are on.
   */
  public boolean func_152596_g(GameProfile profile) { return ops.contains(profile.getName().toLowerCase(Locale.ROOT)); }

  public void func_148539_a(IChatComponent message) {
    server.func_145747_a(message);
    for (Object p : new ArrayList(field_72404_b)) ((EntityPlayerMP) p).func_145747_a(message);
  }

  public EntityPlayerMP func_152612_a(String name) {
    for (Object p : field_72404_b) if (((EntityPlayerMP) p).func_70005_c_().equalsIgnoreCase(name)) return (EntityPlayerMP) p;
    return null;
  }
}

// Stand-in for the game: not the game.
package net.minecraft.server;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.*;
import java.io.File;
import java.util.*;
import java.util.function.BiConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.command.*;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.*;
import net.minecraft.util.*;
import net.minecraft.world.World;

/** The running server (offline, as LAN) and its console. */
public class MinecraftServer implements ICommandSender {
  private static MinecraftServer current;
  /** Stand-in only: shows a line to a player without a mod client, or to "console". */
  public static BiConsumer<String, IChatComponent> chatOutput;
  public final File worldDir; // stand-in only
  private final ServerCommandManager commands = new ServerCommandManager();
  private final ServerConfigurationManager players = new ServerConfigurationManager(this);
  private final PlayerProfileCache profiles;
  private final Map<String, World> worlds = new HashMap<>();

  public MinecraftServer(File worldDir) {
    this.worldDir = worldDir;
    worldDir.mkdirs();
    // A plain text file; the game keeps usercache.json.
    profiles = new PlayerProfileCache(new File(worldDir.getAbsoluteFile().getParentFile(), "usercache.txt"));
    world("world");
    current = this;
  }

  public static MinecraftServer func_71276_C() { return current; }
  public ICommandManager func_71187_D() { return commands; }
  public boolean func_71266_T() { return false; }
  public ServerConfigurationManager func_71203_ab() { return players; }
  public PlayerProfileCache func_152358_ax() { return profiles; }
  public String func_70005_c_() { return "Server"; }
  public IChatComponent func_145748_c_() { return new ChatComponentText("Server"); }
  /**
   * Only calls chatOutput; the game logs the plain text.
   */
  public void func_145747_a(IChatComponent message) { if (chatOutput != null) chatOutput.accept("console", message); }
  public boolean func_70003_b(int level, String command) { return true; }

  /** Stand-in only: each new name is the next dimension. */
  public World world(String name) { return worlds.computeIfAbsent(name, n -> new World(n, worlds.size())); }

  public void addOp(String name) { players.addOp(name); }

  /** Stand-in only: with the game's client (gets its player, gives its language) or a plain one (null). */
  public EntityPlayerMP login(String name, String world, Minecraft client) {
    EntityPlayerMP player = new EntityPlayerMP(this, name, world(world));
    if (client != null) {
      player.client = client;
      player.field_71148_cg = client.field_71474_y.field_74363_ab;
      client.field_71439_g = new EntityClientPlayerMP(client, player);
    }
    players.field_72404_b.add(player);
    profiles.add(player.func_146103_bH());
    FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
    return player;
  }

  public void logout(EntityPlayerMP player) {
    FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(player));
    players.field_72404_b.remove(player);
  }

  public void tick() {
    for (TickEvent.Phase p : TickEvent.Phase.values()) FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(p));
  }
}

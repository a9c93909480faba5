// Stand-in for the game: not the game.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {
  public NetHandlerPlayServer field_71135_a;
  public MinecraftServer field_71133_b;
  public String field_71148_cg = "en_US";
  public Minecraft client; // stand-in only: the game's own client if this is its player

  public EntityPlayerMP(MinecraftServer server, String name, World world) {
    super(world, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)), name));
    field_71133_b = server;
    field_71135_a = new NetHandlerPlayServer(this);
  }

  /** The chat packet: to the client's HUD chat, or as a plain client shows it. */
  public void func_145747_a(IChatComponent message) {
    if (client != null) client.field_71456_v.func_146158_b().func_146227_a(message);
    else if (MinecraftServer.chatOutput != null) MinecraftServer.chatOutput.accept(func_70005_c_(), message);
  }

  /**
   * Any op passes, and anyone at level 0; the game checks op levels and always allows help, me and
   * tell.
   */
  public boolean func_70003_b(int level, String command) { return level <= 0 || field_71133_b.func_71203_ab().func_152596_g(func_146103_bH()); }

  /** Stand-in only. */
  public void changeWorld(String world) {
    int from = field_71093_bK;
    field_70170_p = field_71133_b.world(world);
    field_71093_bK = field_70170_p.field_73011_w.field_76574_g;
    FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, field_71093_bK));
  }
}

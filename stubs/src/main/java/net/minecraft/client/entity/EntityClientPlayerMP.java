// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.*;
import net.minecraft.util.IChatComponent;

public class EntityClientPlayerMP extends EntityPlayer {
  /** Stand-in only: its player on the server, which gets what it sends at once. */
  public final EntityPlayerMP serverPlayer;

  public EntityClientPlayerMP(Minecraft mc, EntityPlayerMP serverPlayer) {
    super(serverPlayer.field_70170_p, serverPlayer.func_146103_bH());
    this.serverPlayer = serverPlayer;
  }

  public void func_71165_d(String message) { serverPlayer.field_71135_a.chat(message); }
  public void func_145747_a(IChatComponent message) { Minecraft.func_71410_x().field_71456_v.func_146158_b().func_146227_a(message); }
  public boolean func_70003_b(int level, String command) { return level <= 0; }
}

// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.settings;

import net.minecraft.entity.player.EntityPlayer;

public class GameSettings {
  public float field_96691_E = 1, field_96692_F = 1, field_74357_r = 1;
  public String field_74363_ab = "en_US";
  public EntityPlayer.EnumChatVisibility field_74343_n = EntityPlayer.EnumChatVisibility.FULL;
  public boolean field_74344_o = true;
}

// Stand-in for the game: not the game.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.util.*;
import net.minecraft.world.World;

public abstract class EntityPlayer extends Entity implements ICommandSender {
  public enum EnumChatVisibility { FULL, SYSTEM, HIDDEN }

  private final GameProfile profile;

  protected EntityPlayer(World world, GameProfile profile) {
    field_70170_p = world;
    field_71093_bK = world.field_73011_w.field_76574_g;
    this.profile = profile;
  }

  public GameProfile func_146103_bH() { return profile; }
  public UUID func_110124_au() { return profile.getId(); }
  public String func_70005_c_() { return profile.getName(); }
  /**
   * Plain name only; Minecraft adds team formatting and a click that suggests /msg.
   */
  public IChatComponent func_145748_c_() { return new ChatComponentText(func_70005_c_()); }
}

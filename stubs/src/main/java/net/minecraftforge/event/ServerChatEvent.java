// Stand-in for Forge: not the game.
package net.minecraftforge.event;

import cpw.mods.fml.common.eventhandler.*;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.IChatComponent;

@Cancelable
public class ServerChatEvent extends Event {
  public final String message, username;
  public final EntityPlayerMP player;
  public IChatComponent component;

  public ServerChatEvent(EntityPlayerMP player, String message, IChatComponent component) {
    this.player = player;
    this.message = message;
    this.component = component;
    username = player.func_70005_c_();
  }
}

// Stand-in for the game: not the game.
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

public class NetHandlerPlayServer {
  public EntityPlayerMP field_147369_b;

  public NetHandlerPlayServer(EntityPlayerMP player) { field_147369_b = player; }

  /** Stand-in only: the player's chat packet arrives. */
  public void chat(String message) {
    // Unlike Minecraft, this does not check for hidden chat visibility, illegal characters or spam
    // before handling the message.
    MinecraftServer server = field_147369_b.field_71133_b;
    message = message.trim().replaceAll("\\s+", " ");
    if (message.startsWith("/")) {
      server.func_71187_D().func_71556_a(field_147369_b, message);
      return;
    }
    ServerChatEvent event = new ServerChatEvent(field_147369_b, message,
      new ChatComponentText("<" + field_147369_b.func_70005_c_() + "> " + message));
    if (!MinecraftForge.EVENT_BUS.post(event)) server.func_71203_ab().func_148539_a(event.component);
  }
}

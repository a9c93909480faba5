// Stand-in for FML: not the game.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.*;
import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;

/** Delivered at once: toBytes, a new message's fromBytes, the receiving side's handler. */
public class SimpleNetworkWrapper {
  private final Map<String, IMessageHandler> handlers = new HashMap<>();

  public SimpleNetworkWrapper(String channelName) {
  }

  public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
      Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> type, int discriminator, Side side) {
    // The discriminator is ignored; handlers are keyed by side plus message class name.
    handlers.put(side + type.getName(), newInstance(handler));
  }

  /** Only the game's own client gets it. */
  public void sendTo(IMessage message, EntityPlayerMP player) {
    if (player.client != null) deliver(message, new MessageContext(null, Side.CLIENT));
  }

  public void sendToServer(IMessage message) {
    Minecraft mc = Minecraft.func_71410_x();
    if (mc != null && mc.field_71439_g != null) deliver(message, new MessageContext(mc.field_71439_g.serverPlayer.field_71135_a, Side.SERVER));
  }

  private void deliver(IMessage message, MessageContext ctx) {
    ByteBuf wire = Unpooled.buffer();
    message.toBytes(wire);
    IMessage received = newInstance(message.getClass());
    received.fromBytes(wire);
    IMessageHandler handler = handlers.get(ctx.side + message.getClass().getName());
    // The handler's reply is dropped, where FML sends a non-null reply back.
    if (handler != null) handler.onMessage(received, ctx);
  }

  private static <T> T newInstance(Class<T> type) {
    try {
      return type.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}

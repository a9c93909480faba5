// Stand-in for FML: not the game.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;
import net.minecraft.network.NetHandlerPlayServer;

public class MessageContext {
  public final Object netHandler; // null on the client
  public final Side side;

  public MessageContext(Object netHandler, Side side) { this.netHandler = netHandler; this.side = side; }
  public NetHandlerPlayServer getServerHandler() { return (NetHandlerPlayServer) netHandler; }
}
